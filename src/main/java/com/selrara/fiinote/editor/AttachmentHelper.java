/*
 * Links the editor's pickers, importers, exporters and sharing to one host activity, and turns
 * each activity result into an edit of the open page or a file operation. Most launchers are
 * runnables handed to CommonUtils.saveAndRun, each starting an activity under a request code. When
 * that activity returns, handleActivityResult picks a branch by the code. A result that arrives
 * before any page is loaded is parked in pendingrequest and pendingintent, and hasPendingResult
 * replays it once a page is open. Static helpers take any Activity or Context, while instance
 * methods use the bound host and the global AppSettings state (currentPage, currentRoot,
 * pendingFile).
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dialogs.FileImporter;
import com.selrara.fiinote.dialogs.ImageImporter;
import com.selrara.fiinote.dialogs.ImageInserter;
import com.selrara.fiinote.dialogs.ImportDialogs;
import com.selrara.fiinote.dialogs.NoteImporter;
import com.selrara.fiinote.export.FileExporter;
import com.selrara.fiinote.export.NoteExporter;
import com.selrara.fiinote.export.PageChains;
import com.selrara.fiinote.export.PageExporter;
import com.selrara.fiinote.export.PdfExporter;
import com.selrara.fiinote.restore.BackupManager;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.dlg.TxtCharsetDialog;
import com.selrara.fiinote.dlg.CaptureDialog;
import com.selrara.fiinote.dlg.UrlDialog;
import com.selrara.fiinote.editor.core.SortableFileEntry;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.net.FileItem;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.internal.PlaceEntity;
import com.google.android.gms.maps.model.LatLng;
import com.gartabex.freenote.R;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.Locale;

/**
 * One instance serves one host activity. Its pending-result fields make it stateful, so the
 * instance that parks a result must also receive the later hasPendingResult call.
 */
public final class AttachmentHelper {

/**
 * The activity that every instance method starts intents from and shows dialogs and toasts on;
 * many result branches act only when it is a FiiNote.
 */
final FiiNoteBase	host;

public AttachmentHelper(final FiiNoteBase host) {
	this.host=host;
}

/**
 * Like the other pickers here, it hands its launcher to CommonUtils.saveAndRun instead of starting
 * it directly.
 */
public final void pickDocument() {
	CommonUtils.saveAndRun(host,new ContactPickerLauncher(this),true);
}

/**
 * Always returns false; with requestLocPermission it only shows the readme dialog.
 */
public static boolean checkAndPrompt(final Activity activity,final boolean requestLocPermission) {
	if(requestLocPermission)DialogUtils.showReadmeDialog(activity);
	return false;
}

/**
 * Below API 18 it goes through openFromCamera with request 12. Otherwise the media picker runs
 * only when requestStoragePermission returns true, so a denied or pending permission does nothing
 * here.
 */
public final void pickPhoto(final boolean includeVideo) {
	if(Build.VERSION.SDK_INT<18){
		openFromCamera(12,false,includeVideo);
	}else if(CommonUtils.requestStoragePermission(host)){
		CommonUtils.saveAndRun(host,new MediaPickerRunnable(this,includeVideo),true);
	}
}

public final void pickFromGallery() {
	CommonUtils.saveAndRun(host,new ContactPickTask(this),true);
}

public final void pickFromCamera(final int pickPageRequest) {
	CommonUtils.saveAndRun(host,new PagePickerLauncher(this,pickPageRequest),true);
}

/**
 * Starts the Play services place picker. With nav it uses request 69, whose result becomes a
 * navigation link; otherwise 68, whose result becomes a map query link. Any failure to start is
 * swallowed, so the call may do nothing.
 */
public final void openPlacePicker(final boolean nav) {
	Intent intent;
	try {
		intent=(new Intent("com.google.android.gms.location.places.ui.PICK_PLACE")).setPackage("com.google.android.gms");
		// Extra read by the place picker; the number is passed as it stands.
		intent.putExtra("gmscore_client_jar_version",10298000);
		host.startActivityForResult(intent,nav?69:68);
	}catch(final Exception e){}
}

/**
 * Shows the default and low choices only when isPdfPluginCompatible holds. No item is preselected
 * (-1), and ConfirmClickListener3 receives the choice.
 */
public final void showQualityDialog() {
	if(CommonUtils.isPdfPluginCompatible(host)){
		final String[]items=new String[]{host.getString(R.string._default),host.getString(R.string.low)};
		final AlertDialog dlg=CommonUtils.createDialogBuilder(host).setTitle(R.string.quality).setSingleChoiceItems(items,-1,new ConfirmClickListener3(this)).setCancelable(true).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}
}

/**
 * A result saved while no page was open. 0 means none, so a result with request code 0 can never
 * be parked.
 */
private int	pendingrequest;
private Intent	pendingintent;

public final void openGalleryPicker(final int request) {
	showGalleryPickerFor(host,request);
}

public final void openAttachmentAt(final int postAction) {
	showAttachMenuFor(host,postAction);
}

/**
 * Stores the file in AppSettings.pendingFile for the request 74 branch, which copies it into the
 * chosen folder and clears pendingFile whatever the outcome.
 */
public final void importPendingFile(final String filepath){
	AppSettings.pendingFile=filepath;
	showPathDialog(host,74,null,false,NoteRegistry.getStartFolder(),AppSettings.getInstance(host).exportFolder);
}
public final void openUrl(final int req,final String root){
	showPathDialog(host,req,root,true,null,null);
}

/**
 * Handles one activity result by request code. Nothing runs while the current notebook is locked,
 * or while the open page is encoded and has no source path. With no page open, a successful result
 * is parked instead. Each branch checks RESULT_OK itself, and most also require a FiiNote host and
 * non-null data.
 */
public final void handleActivityResult(final int requestCode,final int resultCode,final Intent data){
	Log.d("FreeNote","onActivityResult");
	// Runs before every check, so a parked result being replayed is forgotten even when it ends up
	// dropped, and it is never replayed twice.
	clearPending();
	//results are dropped while the notebook is locked
	if(host instanceof FiiNote&&AppSettings.currentRoot!=null&&NoteRegistry.isLocked(AppSettings.currentRoot)){
		return;
	}
	// Only RESULT_OK results are parked, and a newer one overwrites an older one, so at most one
	// result waits.
	if(AppSettings.currentPage==null){
		if(resultCode==Activity.RESULT_OK){
			pendingrequest=requestCode;
			pendingintent=data;
		}
		return;
	}else if(AppSettings.currentPage.encoded&&AppSettings.currentPage.sourcePath==null){
		return;
	}
	// The place arrives as a marshalled parcel under selected_place and is rebuilt with
	// PlaceEntity's creator. A null byte array gives no place and nothing is inserted.
	if(requestCode==68||requestCode==69){
		if(resultCode==Activity.RESULT_OK){
			final FiiNoteBase context=host;
			com.google.android.gms.common.internal.e.a(data,"intent must not be null");
			com.google.android.gms.common.internal.e.a(context,"context must not be null");
			final Parcelable.Creator<PlaceEntity> creator=PlaceEntity.CREATOR;
			final byte[] bytes=data.getByteArrayExtra("selected_place");
			SafeParcelable parcelable;
			if(bytes==null){
				parcelable=null;
			}else{
				com.google.android.gms.common.internal.e.a(creator);
				final Parcel parcel=Parcel.obtain();
				// unmarshall loads the raw bytes, and setDataPosition(0) rewinds so that
				// createFromParcel reads from the start.
				parcel.unmarshall(bytes,0,bytes.length);
				parcel.setDataPosition(0);
				parcelable=creator.createFromParcel(parcel);
				parcel.recycle();
			}
			final Place gPlace = (Place)parcelable;
			if (gPlace != null) {
				final CharSequence name = gPlace.getName();
				final LatLng ll = gPlace.getLatLng();
				// Only a place with a non-empty name and coordinates is inserted; the name becomes
				// the link text.
				if (name != null && name.length() != 0 && ll != null) {
					// Locale.US gives a dot as the decimal separator, and grouping is off, so the
					// URI reads the same on every device locale. Latitude 48.8584 prints as
					// 48.8584, 2 prints as 2.0 (one-digit minimum), and at most six fraction
					// digits are kept.
					final NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
					nf.setGroupingUsed(false);
					nf.setMaximumFractionDigits(6);
					nf.setMinimumFractionDigits(1);
					host.enterEditMode();
					// Request 68 builds geo:0,0?q=lat,lng and request 69 builds
					// google.navigation:q=lat,lng, entered in edit mode.
					host.editor.menuHandler.insertText(NoteLinkSpan.appendImage(new FiiSpannableStringBuilder(name), (requestCode==68?"geo:0,0?q=":"google.navigation:q=")+ nf.format(ll.latitude)+ ","+ nf.format(ll.longitude), 3, 7),true,false);
				}
			}
		}
	}else if(requestCode==4){
		// Request 4 inserts from the intent with no target slot (-1, -1).
		if(resultCode==Activity.RESULT_OK)host.editor.drawHandler.insertFromIntent(data,true,-1,-1);
	}else if(requestCode>=FiiNote.CAPTURE_REQUEST_START&&requestCode<FiiNote.CAPTURE_REQUEST_END){
		// The offset from CAPTURE_REQUEST_START selects the slot; for example,
		// CAPTURE_REQUEST_START+2 passes 2.
		if(resultCode==Activity.RESULT_OK)host.editor.drawHandler.insertFromIntent(data,true,requestCode-FiiNote.CAPTURE_REQUEST_START,44);
	}else if(41==requestCode){
		if(resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null){
				// GIFs go straight to the image chooser without cropping. Other images go to the
				// crop task with their EXIF rotation and result code 44.
				if(CommonUtils.isGifFile(CommonUtils.toFile(filepath)))((FiiNote)host).editor.drawHandler.showImageChooserFor(CommonUtils.toFile(filepath),false,0,-1,false,null);
				else startFileTaskDefault(CommonUtils.toFile(filepath),-1,CommonUtils.getExifRotation(filepath),44,null,false,false);
			}
		}
	}else if(42==requestCode||48==requestCode){
		if(host instanceof FiiNote){
			if(resultCode==Activity.RESULT_OK&&data!=null){
				int w=0,h=0;
				String filePath;
				// Request 42 resolves the content URI to a path; request 48 takes the path from
				// RESULT_PATH.
				if(42==requestCode)filePath=CommonUtils.getFilePathFromUri(host,data.getData());
				else{
					filePath=data.getStringExtra("RESULT_PATH");
				}
				// When the URI has no file path, the intent's bitmap is saved to fiinote_temp.jpg
				// on external storage and its size is kept for the import. A failed load ends the
				// handling.
				if(filePath==null&&42==requestCode){
					final File file=new File(Environment.getExternalStorageDirectory(),"fiinote_temp.jpg");
					final String filepath=file.getAbsolutePath();
					final CachedBitmap cached=BitmapCache.INSTANCE.loadFromIntent(host,data,filepath,null);
					if(cached==null)return;
					filePath=filepath;
					w=cached.bitmap.getWidth();
					h=cached.bitmap.getHeight();
					cached.bitmap.recycle();
				}
				if(filePath!=null){
					// A PDF goes to openByType as request 31.
					if(filePath.toLowerCase().endsWith(".pdf"))openByType(filePath,31);
					else{
						final String path=filePath;
						int orien=CommonUtils.getImageOrientation(host,path);
						// A nonzero orientation means the image is rotated into fiinote_temp.jpg,
						// as PNG for .png sources and JPEG otherwise. The import then uses that
						// copy and its dimensions.
						if(orien!=0){
							//the rotation counts only if the rotated copy was written
							boolean rotated=false;
							try{
								Bitmap src=BitmapFactory.decodeFile(path);
								final Matrix matrix=new Matrix();
								matrix.setRotate(orien);
								try{
									final Bitmap bitmap=Bitmap.createBitmap(src,0,0,src.getWidth(),src.getHeight(),matrix,false);
									// The source is recycled as soon as the rotated bitmap exists
									// and is then nulled, so the later src.recycle() is skipped.
									src.recycle();
									src=null;
									final File file=new File(Environment.getExternalStorageDirectory(),"fiinote_temp.jpg");
									if(BitmapCache.saveBitmap(bitmap,file,path.toLowerCase().endsWith(".png")?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG)){
										filePath=file.getAbsolutePath();
										w=bitmap.getWidth();
										h=bitmap.getHeight();
										rotated=true;
									}
									bitmap.recycle();
								}catch(final Throwable t){
									rotated=false;
								}
								if(src!=null)src.recycle();
							}catch(final Throwable t){
								rotated=false;
							}
							// Resetting orien means createNoteFromImage is not told the image was
							// rotated when no rotated copy was written.
							if(!rotated)orien=0;
						}
						// The note goes into the open notebook's folder. When currentRoot is not a
						// notes path, the folder comes from settings and the root becomes ##notes/
						// plus that folder.
						String notefolder=NoteRegistry.getFolder(AppSettings.currentRoot);
						String noteroot=AppSettings.currentRoot;
						if(!NoteRegistry.isNotesPath(noteroot)){
							notefolder=AppSettings.getInstance((Context)null).getCurrentFolder();
							noteroot="##notes/"+notefolder;
						}
						final NotebookManager root=NoteRegistry.getNotebook(noteroot);
						// ##all, special folders and folders the notebook lacks all fall back to
						// ##unfiled.
						if("##all".equals(notefolder)||NoteRegistry.isSpecialFolder(notefolder)||!root.hasFolder(notefolder))notefolder="##unfiled";
						try{
							// A null name means no note was created and shows an error toast. On
							// success, a non-cancelable prompt lets NoteOpenClickListener open the
							// new note. An IOException shows nothing.
							final String name=ImageImporter.createNoteFromImage(host,CommonUtils.toFile(filePath),root,notefolder,System.currentTimeMillis(),orien!=0,w,h,1);
							if(name==null){
								Toast.makeText(host,R.string.prompt_restore_err,Toast.LENGTH_LONG).show();
							}else CommonUtils.createDialogBuilder(host).setTitle(R.string.prompt).setMessage(R.string.prompt_import_ok).setCancelable(false).setNegativeButton(android.R.string.ok,new NoteOpenClickListener(this,name)).show();
						}catch(final IOException e){
						}
					}
				}
			}
		}
	}else if(9==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null){
				final File newfile=CommonUtils.toFile(filepath);
				if(newfile.exists()){
					// Request 9 runs FontInstallTask on the chosen file under a progress dialog,
					// and only if the file exists.
					new TaskProgressDialog<>(host,R.string.prompt_processing,-1,new FontInstallTask(this,newfile)).show();
				}
			}
		}
	}else if(15==requestCode||14==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK){
			// Requests 14 and 15 read the camera output from fiinote_temp.jpg on external storage,
			// not from the intent; 14 opens it with edit set.
			final File src=new File(Environment.getExternalStorageDirectory(),"fiinote_temp.jpg");
			final String filepath=src.getAbsolutePath();
			openImageFile(filepath,CommonUtils.getExifRotation(filepath),14==requestCode);
		}
	}else if(8==requestCode||7==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			// 7 opens the file with edit set, 8 without.
			if(filepath!=null)openImageFile(filepath,CommonUtils.getExifRotation(filepath),7==requestCode);
		}
	}else if(11==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null)readTextFile(filepath,null);
		}
	}else if(20==requestCode||22==requestCode||21==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null){
				// Each export branch first stores the chosen folder with setExportPath.
				AppSettings.setExportPath(filepath);
				// Requests 20, 21 and 22 become backup types 1, 2 and 3 through requestCode-20+1;
				// for example, 21 gives 2.
				BackupManager.backupData(host,filepath,requestCode-20+1);
			}
		}
	}else if(23==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null){
				AppSettings.setExportPath(filepath);
				final String[]files=new String[1];
				final NotebookManager root=NoteRegistry.getNotebook(AppSettings.currentRoot);
				files[0]=AppSettings.currentPage.noteName;
				// Request 23 exports only the current page, named by its sanitized title.
				FileExporter.exportFiles(host,filepath,root,files,CommonUtils.sanitizeFileName(AppSettings.currentPage.getTitle()),null);
			}
		}
	}else if(47==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null){
				AppSettings.setExportPath(filepath);
				String file,name;
				final NotebookManager root=NoteRegistry.getNotebook(AppSettings.currentRoot);
				// When keyNavigator holds a returnFile, that page's chain is exported under its
				// display name, and a returnFile missing from the notebook stops the export.
				// Otherwise the current page's chain is used.
				if(host.editor.keyNavigator.returnFile!=null){
					final NoteEntry be=root.getEntry(host.editor.keyNavigator.returnFile);
					if(be==null)return;
					file=host.editor.keyNavigator.returnFile;
					name=be.displayName(true);
				}else{
					file=AppSettings.currentPage.noteName;
					name=AppSettings.currentPage.getTitle();
				}
				// The start file is also passed to exportFiles, along with the chain's names.
				final String[]files=PageChains.getChainNames(root,file);
				FileExporter.exportFiles(host,filepath,root,files,CommonUtils.sanitizeFileName(name),file);
			}
		}
	}else if(25==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null){
				AppSettings.setExportPath(filepath);
				final PdfExporter pdf=new PdfExporter();
				final String title=CommonUtils.sanitizeFileName(AppSettings.currentPage.getTitle());
				final NotebookManager root=NoteRegistry.getNotebook(AppSettings.currentRoot);
				final String[]files=new String[1];
				files[0]=AppSettings.currentPage.noteName;
				// Request 25 exports the page as a PDF, using the paper, resolution and export
				// options from settings; exportOptionF is passed inverted.
				pdf.exportPdf(host,filepath,title,root,files,AppSettings.getInstance(host).paperIndex,AppSettings.getInstance(host).paperResolution,AppSettings.getInstance(host).exportOptionA,AppSettings.getInstance(host).exportOptionB,false,!AppSettings.getInstance(host).exportOptionF,AppSettings.getInstance(host).exportOptionE);
			}
		}
	}else if(63==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null){
				AppSettings.setExportPath(filepath);
				final String file=data.getStringExtra("OBJECT");
				// Request 63 exports the object named in the OBJECT extra to the chosen path under
				// a progress dialog.
				new TaskProgressDialog<>(host,R.string.prompt_processing,-1,new Mp3ExportTask(this,file,filepath)).show();
			}
		}
	}else if(24==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null){
				AppSettings.setExportPath(filepath);
				final NoteExporter cb=new NoteExporter();
				final NotebookManager root=NoteRegistry.getNotebook(AppSettings.currentRoot);
				final String[]files=new String[1];
				files[0]=AppSettings.currentPage.noteName;
				// Request 24 exports the page as a note, following the useHtml setting.
				cb.exportFiles(host,filepath,root,files,CommonUtils.sanitizeFileName(AppSettings.currentPage.getTitle()),AppSettings.getInstance(host).useHtml,false);
			}
		}
	}else if(26==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null){
				AppSettings.setExportPath(filepath);
				final PageExporter cb=new PageExporter();
				final String title=CommonUtils.sanitizeFileName(AppSettings.currentPage.getTitle());
				final NotebookManager root=NoteRegistry.getNotebook(AppSettings.currentRoot);
				final String[]files=new String[1];
				files[0]=AppSettings.currentPage.noteName;
				// Request 26 exports page images. exportOptionC is passed inverted, and a
				// paperResolution of 0 is passed as true.
				cb.exportPages(host,filepath,title,root,files,AppSettings.getInstance(host).exportOptionA,AppSettings.getInstance(host).exportOptionB,!AppSettings.getInstance(host).exportOptionC,AppSettings.getInstance(host).paperResolution==0,false,AppSettings.getInstance(host).previewWidth,AppSettings.getInstance(host).previewHeight,false);
			}
		}
	}else if(70==requestCode){
		// Request 70 saves the link pending on the FiiNote host into the path. It then clears
		// pendingLink, so the same link is not saved again.
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null&&((FiiNote)host).pendingLink!=null&&((FiiNote)host).pendingLink instanceof NoteLinkSpan){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null){
				AppSettings.setExportPath(filepath);
				((NoteLinkSpan)((FiiNote)host).pendingLink).saveToDir((FiiNote)host,(FiiSpannableStringBuilder)host.editor.getText(),filepath);
				((FiiNote)host).pendingLink=null;
			}
		}
	}else if(74==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null&&AppSettings.pendingFile!=null&&AppSettings.currentPage!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null){
				AppSettings.setExportPath(filepath);
				final File oldname=new File(AppSettings.pendingFile);
				// The copy takes the current page's sanitized title and the old file's extension;
				// getUniqueFile builds the target from the folder, name and extension.
				String newname=CommonUtils.sanitizeFileName(AppSettings.currentPage.getTitle());
				final String oldext=CommonUtils.getFileExtension(oldname.getName());
				final File newpath=CommonUtils.getUniqueFile(filepath,newname,oldext);
				new TaskProgressDialog<>(host,R.string.prompt_processing,-1,new FileCopyTask(this,oldname,newpath)).show();
			}
		}
		// Cleared on every request 74 result, cancelled or not, so a stale file is never copied
		// later.
		AppSettings.pendingFile=null;
	}else if(19==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			// Request 19 restores from the chosen file.
			if(filepath!=null)BackupManager.restoreFromFile(host,filepath);
		}
	}else if(52==requestCode){
		if(resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null){
				final FileItem item=FileItem.detect(filepath);
				try{
					// If opening the detected item throws, the error is swallowed and nothing is
					// shown.
					UrlDialog.openItem(host,item,null);
				}catch(final Exception e){
				}
			}
		}
	}else if(56==requestCode){
		if(resultCode==Activity.RESULT_OK&&data!=null){
			final String result=data.getStringExtra("result");
			// Request 56 passes the result extra to showTextResult, which ignores null or blank
			// text.
			showTextResult(host,result);
		}
	}else if(30==requestCode||49==requestCode||31==requestCode||33==requestCode||32==requestCode||59==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null)openByType(filepath,requestCode);
		}
	}else if(3==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null){
			final String pdf_path=data.getStringExtra("PDF_PATH");
			final NotebookManager root=NoteRegistry.getNotebook(AppSettings.currentRoot);
			// Request 3 imports the images listed in PDF2JPGS_PATH into the folder that
			// getPdfFolder gives for the PDF; an empty array imports nothing.
			final String name=NoteRegistry.getPdfFolder(host,root,pdf_path);
			final String[]paths=data.getStringArrayExtra("PDF2JPGS_PATH");
			if(paths.length>0)ImageImporter.importImages(host,paths,root,name,true);
		}
	}else if(13==requestCode||58==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null){
				final File file=CommonUtils.toFile(filepath);
				// The file's parent becomes the next import folder; request 58 passes true as
				// insertFile's third argument.
				AppSettings.setImportFolder(file.getParentFile().getAbsolutePath());
				host.editor.menuHandler.insertFile(file,file.getName(),58==requestCode,false);
			}
		}
	}else if(38==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK){
			// Request 38 inserts the contact name as a link to the contact URI, in edit mode.
			final String name=data.getStringExtra("CONTACT_NAME");
			if(name!=null){
				final Uri contact=data.getData();
				if(contact!=null){
					host.enterEditMode();
					host.editor.menuHandler.insertText(NoteLinkSpan.appendImage(new FiiSpannableStringBuilder(name),contact.toString(),3,7),true,false);
				}
			}
		}
	}else if(39==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK){
			// Request 39 inserts the contact itself by its URI.
			final Uri contact=data.getData();
			if(contact!=null){host.editor.menuHandler.insertContact(contact.toString());}
		}
	}else if(40==requestCode||28==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK){
			// Requests 40 and 28 insert a page link. A BOOKMARK_INDEX other than -1 is appended
			// after a plus, so page p3 with index 5 becomes p3+5. Only 28 enters edit mode and
			// passes true.
			final String page=data.getStringExtra("BOOKMARK_PAGE");
			if(page!=null){
				if(requestCode==28)host.enterEditMode();
				final int idx=data.getIntExtra("BOOKMARK_INDEX",-1);
				if(idx!=-1)host.editor.menuHandler.insertPageLink(page+"+"+idx,requestCode==28);
				else host.editor.menuHandler.insertPageLink(page,requestCode==28);
			}
		}
	}else if(27==requestCode||29==requestCode){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK){
			final String page=data.getStringExtra("BOOKMARK_PAGE");
			if(page!=null){
				// Requests 27 and 29 insert a plain page link; 29 enters edit mode and passes
				// true.
				if(requestCode==29)host.enterEditMode();
				host.editor.menuHandler.insertPageLink(page,requestCode==29);
			}
		}
	}else if(requestCode>=801&&requestCode<1001){
		if(host instanceof FiiNote&&resultCode==Activity.RESULT_OK){
			final String url=data.getStringExtra("BOOKMARK_PAGE");
			if(url!=null){
				// Codes 801 to 1000 set the text of item requestCode-801; for example, 803 sets
				// item 2.
				host.editor.setItemText(requestCode-801,url);
			}
		}
	}else if(44==requestCode||62==requestCode){
		if(resultCode==Activity.RESULT_OK&&data!=null){
			// From API 10 the cropped path comes from CropImage's result; below that it is read
			// from CROP_RESULT_PATH.
			if(Build.VERSION.SDK_INT>=10){
				final CropImage.ActivityResult r=CropImage.getActivityResult(data);
				final String croppedPath=r.b();
				final String url=data.getStringExtra("CROP_URL");
				final String urlTitle=data.getStringExtra("CROP_URL_TITLE");
				if(croppedPath!=null){
					final String originalPath=data.getStringExtra("CROP_PATH");
					// CROP_ROTATION applies only when the crop returned the original file; a new
					// cropped file gets 0.
					final int orien=croppedPath.equals(originalPath)?data.getIntExtra("CROP_ROTATION",0):0;
					// Request 62 always inserts the image directly, with its URL and title.
					if(44==requestCode){
						// CUSTOM_INT decides what happens. Below -1, the image span at index
						// -(op+2) is replaced, so -2 targets span 0 and -5 targets span 3.
						// Otherwise the chooser opens with op as the slot. When op is -1 and a URL
						// is present, the image is inserted directly instead.
						final int op=data.getIntExtra("CUSTOM_INT",-1);
						if(op!=-1||url==null)if(op<-1)host.editor.drawHandler.replaceImageSpan(CommonUtils.toFile(croppedPath),-(op+2),url);
						else host.editor.drawHandler.showImageChooserFor(CommonUtils.toFile(croppedPath),!croppedPath.equals(originalPath),orien,op,false,url);
						else ImageInserter.insertImageDirectory(host,croppedPath,NoteRegistry.getCurrentNotebook(),orien,false,url,urlTitle);
					}else ImageInserter.insertImageDirectory(host,croppedPath,NoteRegistry.getCurrentNotebook(),orien,false,url,urlTitle);
				}
			}else{
				final String src=data.getStringExtra("CROP_RESULT_PATH");
				final String url=data.getStringExtra("CROP_URL");
				final String urlTitle=data.getStringExtra("CROP_URL_TITLE");
				if(src!=null){
					final int orien=data.getIntExtra("CROP_ROTATION",0);
					if(44==requestCode){
						final int op=data.getIntExtra("CUSTOM_INT",-1);
						// The same choice as above, for the result read before API 10.
						if(op!=-1||url==null)if(op<-1)host.editor.drawHandler.replaceImageSpan(CommonUtils.toFile(src),-(op+2),url);
						else host.editor.drawHandler.showImageChooserFor(CommonUtils.toFile(src),!src.equals(data.getStringExtra("CROP_PATH")),orien,op,false,url);
						else ImageInserter.insertImageDirectory(host,src,NoteRegistry.getCurrentNotebook(),orien,false,url,urlTitle);
					}else ImageInserter.insertImageDirectory(host,src,NoteRegistry.getCurrentNotebook(),orien,false,url,urlTitle);
				}
			}
		}
	}else if(64==requestCode){
		if(resultCode==Activity.RESULT_OK&&data!=null){
			if(Build.VERSION.SDK_INT>=10){
				final CropImage.ActivityResult r=CropImage.getActivityResult(data);
				final String croppedPath=r.b();
				final String originalPath=data.getStringExtra("CROP_PATH");
				// Request 64 processes the cropped image only when the page has a background and
				// the crop produced a new file.
				if(croppedPath!=null&&AppSettings.currentPage.document.background!=null&&!croppedPath.equals(originalPath))host.editor.drawHandler.processImageFile(CommonUtils.toFile(croppedPath));
			}else{
				final String src=data.getStringExtra("CROP_RESULT_PATH");
				final String originalPath=data.getStringExtra("CROP_PATH");
				if(src!=null&&AppSettings.currentPage.document.background!=null&&!src.equals(originalPath))host.editor.drawHandler.processImageFile(CommonUtils.toFile(src));
			}
		}
	}else if(71==requestCode){
		if(resultCode==Activity.RESULT_OK&&data!=null){
			if(Build.VERSION.SDK_INT>=10){
				final CropImage.ActivityResult r=CropImage.getActivityResult(data);
				// Request 71 passes the cropped path to the clipboard helper as it stands, even
				// when it is null.
				host.clipboardHelper.setImagePath(r.b());
			}else{
				host.clipboardHelper.setImagePath(data.getStringExtra("CROP_RESULT_PATH"));
			}
		}
	}else if(57==requestCode){
		if(resultCode==Activity.RESULT_OK&&data!=null){
			if(Build.VERSION.SDK_INT>=10){
				final String croppedPath=CropImage.getActivityResult(data).b();
				// A CUSTOM_INT other than -1 marks the image as saved. importImage then applies
				// paragraph style 1 and passes mode 3 instead of 4.
				final boolean saved=data.getIntExtra("CUSTOM_INT",-1)!=-1;
				final String originalPath=data.getStringExtra("CROP_PATH");
				if(croppedPath!=null){
					// Cleanup is set only when the crop made a new file, so an original that was
					// picked as it is gets copied, not moved.
					importImage(croppedPath,croppedPath.equals(originalPath)?data.getIntExtra("CROP_ROTATION",0):0,saved,!croppedPath.equals(originalPath));
				}
			}else{
				final String src=data.getStringExtra("CROP_RESULT_PATH");
				final boolean saved=data.getIntExtra("CUSTOM_INT",-1)!=-1;
				final String originalPath=data.getStringExtra("CROP_PATH");
				if(src!=null){
					importImage(src,data.getIntExtra("CROP_ROTATION",0),saved,!src.equals(originalPath));
				}
			}
		}
	}else if(60==requestCode){
		if(resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null){
				final File file=CommonUtils.toFile(filepath);
				// Request 60 inserts an .mp3 as a file and sends anything else to the image
				// chooser.
				if(filepath.toLowerCase().endsWith(".mp3"))host.editor.menuHandler.insertFile(file,file.getName(),false,true);
				else host.editor.drawHandler.showImageChooserFor(file,false,0,-1,true,null);
			}
		}
	}else if(75==requestCode){
		if(resultCode==Activity.RESULT_OK&&data!=null){
			final String filepath=data.getStringExtra("RESULT_PATH");
			if(filepath!=null){
				// Request 75 opens the capture dialog on the file URI of the chosen path.
				new CaptureDialog(host,Uri.fromFile(CommonUtils.toFile(filepath)).toString()).open();
			}
		}
	}else if(6==requestCode||5==requestCode||12==requestCode||43==requestCode||10==requestCode||(requestCode>=FiiNote.PICK_REQUEST_START&&requestCode<FiiNote.PICK_REQUEST_END)){
		if(resultCode==Activity.RESULT_OK){
			String filePath=null;
			// A multi-select on request 43 arrives as ClipData. Each resolvable URI becomes an
			// entry marked selected when its MIME type is video, with index holding the image
			// orientation, or 0 for a video.
			if(43==requestCode&&data!=null&&data.getClipData()!=null){
				final int count=data.getClipData().getItemCount();
				final LinkedList<SortableFileEntry>paths=new LinkedList<>();
				for(int i=0;i<count;i++){
					final Uri uri=data.getClipData().getItemAt(i).getUri();
					final String filepath=CommonUtils.getFilePathFromUri(host,uri);
					if(filepath!=null){
						final SortableFileEntry sfe=new SortableFileEntry();
						sfe.file=CommonUtils.toFile(filepath);
						final String mime=CommonUtils.getMimeType(filepath);
						sfe.selected=mime!=null&&mime.startsWith("video");
						sfe.index=sfe.selected?0:CommonUtils.getImageOrientation(host,filepath);
						paths.add(sfe);
					}
				}
				// Two or more items go in together through insertAll. A single item continues as
				// an ordinary one-file result.
				if(paths.size()>1){
					host.editor.drawHandler.insertAll(paths);
					return;
				}
				if(paths.size()==1){
					filePath=paths.getFirst().file.getAbsolutePath();
				}
			}
			// Otherwise the path comes from the intent's data URI; null data gives a null path.
			if(filePath==null)filePath=CommonUtils.getFilePathFromUri(host,data!=null?data.getData():null);
			// Requests 12 and 43 send videos to the chooser, GIFs to the chooser without cropping,
			// and other images to cropping. With no path, the intent itself is inserted.
			if(12==requestCode||43==requestCode){
				if(filePath!=null){
					final String mime=CommonUtils.getMimeType(filePath);
					if(mime!=null&&mime.startsWith("video")){
						final File file=CommonUtils.toFile(filePath);
						host.editor.drawHandler.showImageChooserFor(file,false,0,-1,true,null);
					}else if(mime!=null&&mime.startsWith("image")){
						if(CommonUtils.isGifFile(CommonUtils.toFile(filePath)))((FiiNote)host).editor.drawHandler.showImageChooserFor(CommonUtils.toFile(filePath),false,0,-1,false,null);
						else startFileTaskDefault(CommonUtils.toFile(filePath),-1,CommonUtils.getImageOrientation(host,filePath),44,null,false,false);
					}
				}else
					host.editor.drawHandler.insertFromIntent(data,false,-1,44);
			}else if(6==requestCode||5==requestCode){
				String src;
				// Requests 5 and 6 with no path save the intent's bitmap to fiinote_temp.jpg and
				// open that file; 5 opens it with edit set.
				if(filePath==null){
					final File file=new File(Environment.getExternalStorageDirectory(),"fiinote_temp.jpg");
					final String filepath=file.getAbsolutePath();
					final CachedBitmap cached=BitmapCache.INSTANCE.loadFromIntent(host,data,filepath,null);
					if(cached==null)return;
					cached.bitmap.recycle();
					src=filepath;
				}else src=filePath;
				openImageFile(src,CommonUtils.getImageOrientation(host,src),5==requestCode);
			}else if(requestCode>=FiiNote.PICK_REQUEST_START&&requestCode<FiiNote.PICK_REQUEST_END){
				if(filePath!=null){
					final String mime=CommonUtils.getMimeType(filePath);
					if(mime!=null&&mime.startsWith("video")){
						final File file=CommonUtils.toFile(filePath);
						host.editor.drawHandler.showImageChooserFor(file,false,0,requestCode-FiiNote.PICK_REQUEST_START,true,null);
					}else if(mime!=null&&mime.startsWith("image")){
						if(CommonUtils.isGifFile(CommonUtils.toFile(filePath)))((FiiNote)host).editor.drawHandler.showImageChooserFor(CommonUtils.toFile(filePath),false,0,requestCode-FiiNote.PICK_REQUEST_START,false,null);
						else startFileTaskDefault(CommonUtils.toFile(filePath),requestCode-FiiNote.PICK_REQUEST_START,CommonUtils.getImageOrientation(host,filePath),44,null,false,false);
					}
				}else
					host.editor.drawHandler.insertFromIntent(data,false,requestCode-FiiNote.PICK_REQUEST_START,44);
			}else{
				// Request 10 shows a resolved file in the chooser. With no path, FileAttachTask
				// writes the intent's content toward fiinote_temp.mp4 under a progress dialog.
				if(filePath!=null){
					host.editor.drawHandler.showImageChooserFor(CommonUtils.toFile(filePath),true,0,-1,true,null);
				}else{
					final File dest=new File(Environment.getExternalStorageDirectory(),"fiinote_temp.mp4");
					new TaskProgressDialog<>(host,R.string.prompt_processing,-1,new FileAttachTask(this,dest,data)).show();
				}
			}
		}
	}
}

/**
 * Decides by extension first: PDFs (except for request 59), text, .notz or .fpt, .fne or .fnb, and
 * common image types. Only when no extension matches, or when the path is not a regular file, does
 * the request code decide. A file no rule matches is ignored.
 */
private void openByType(final String filepath,final int request){
	if(CommonUtils.toFile(filepath).isFile()){
		final String lcfp=filepath.toLowerCase();
		if(59!=request&&lcfp.endsWith(".pdf"))showFileDialog(host,filepath);
		else if(lcfp.endsWith(".txt"))FileImporter.importPath(host,filepath,NoteRegistry.getNotebook(AppSettings.currentRoot),null);
		else if(lcfp.endsWith(".notz")||lcfp.endsWith(".fpt"))ImportDialogs.showMoveToDialog(host,filepath);
		else if(lcfp.endsWith(".fne")||lcfp.endsWith(".fnb"))NoteImporter.confirmImport(host,filepath,NoteRegistry.getNotebook(AppSettings.currentRoot));
		else if(CommonUtils.endsWithAny(lcfp,CommonUtils.splitChar("*.jpg;*.png;*.gif;*.bmp",';'))){
			// GIFs are inserted as they are; other images go to the crop task with result code 62,
			// which inserts directly.
			if(CommonUtils.isGifFile(CommonUtils.toFile(filepath)))ImageInserter.insertImageDirectory(host,filepath,NoteRegistry.getCurrentNotebook(),-1,false,null,null);
			else startFileTaskDefault(CommonUtils.toFile(filepath),-1,CommonUtils.getExifRotation(filepath),62,null,false,false);
		}else if(32==request)FileImporter.importPath(host,filepath,NoteRegistry.getNotebook(AppSettings.currentRoot),null);
		else if(33==request)ImageInserter.insertImageDirectory(host,filepath,NoteRegistry.getNotebook(AppSettings.currentRoot),-1,false,null,null);
		else if(31==request)openPath(host,filepath);
		else if(30==request)ImportDialogs.showMoveToDialog(host,filepath);
		else if(49==request)NoteImporter.confirmImport(host,filepath,NoteRegistry.getNotebook(AppSettings.currentRoot));
		else if(59==request){
			File src=CommonUtils.toFile(filepath);
			host.editor.menuHandler.insertFile(src,src.getName(),false,false);
		}
	}else if(32==request)FileImporter.importPath(host,filepath,NoteRegistry.getNotebook(AppSettings.currentRoot),null);
	else if(33==request)ImageInserter.insertImageDirectory(host,filepath,NoteRegistry.getNotebook(AppSettings.currentRoot),-1,false,null,null);
	else if(31==request)openPath(host,filepath);
	else if(30==request)ImportDialogs.showMoveToDialog(host,filepath);
	else if(49==request)NoteImporter.confirmImport(host,filepath,NoteRegistry.getNotebook(AppSettings.currentRoot));
	else if(59==request){
		File src=CommonUtils.toFile(filepath);
		host.editor.menuHandler.insertFile(src,src.getName(),false,false);
	}
}

/**
 * Replays a parked result as RESULT_OK. The replay clears it first, so a second call returns
 * false. If no page is open by then, the result is parked again.
 */
public final boolean hasPendingResult(){
	if(pendingrequest!=0){
		handleActivityResult(pendingrequest,Activity.RESULT_OK,pendingintent);
		return true;
	}
	return false;
}

public final void clearPending(){
	pendingrequest=0;
	pendingintent=null;
}

/**
 * The MIME type is found from the file name; shareUri leaves the type unset when it is null.
 */
public final void shareFile(final File file){
	final FiiNoteBase context=host;
	final String mime=CommonUtils.getMimeType(file.getName());
	shareUri(context,CommonUtils.getUriForFile(context,file),mime);
}
public final void openFileDefault(final File file){
	openFile(host,file);
}
public static void showGalleryPicker(final Activity act){
	CommonUtils.saveAndRun(act,new BackupLaunchTask(act),true);
}
public static void showGalleryPickerFor(final Activity act,final int request){
	CommonUtils.saveAndRun(act,new ToolPagePickerLauncher(act,request),true);
}
public static void showOptionDialog(final Activity act,final int request,final boolean editable,final boolean self){
	CommonUtils.saveAndRun(act,new PickMediaRunnable(editable,act,request,self),true);
}
public static void showAttachMenu(final Activity act){
	CommonUtils.saveAndRun(act,new BarcodeScanLauncher(act),true);
}
public static void showAttachMenuFor(final Activity act,final int pickPageRequest){
	CommonUtils.saveAndRun(act,new CameraCaptureLauncher(act,pickPageRequest),true);
}
/**
 * With an Activity, nothing happens without storage permission; any other context skips the check.
 */
public static void openPath(final Context cxt,final String path){
	if(cxt instanceof Activity&&!CommonUtils.requestStoragePermission((Activity)cxt))return;
	CommonUtils.saveAndRun(cxt,new OpenFileRunnable2(path,cxt),true);
}
public final void openPathDefault(final String root){
	openPath(host,root);
}
/**
 * Adds a FiiNote extra to the send intent; a failure to start the chooser shows an error toast.
 */
public static void shareText(final Context c,final String text){
	final Intent intent=new Intent(Intent.ACTION_SEND);
	intent.putExtra("FiiNote",true);
	intent.setType("text/plain");
	intent.putExtra(Intent.EXTRA_TEXT,text);
	try{
		c.startActivity(Intent.createChooser(intent,c.getString(R.string.choose_app)));
	}catch(final Exception e){
		Toast.makeText(c,R.string.prompt_err_use,Toast.LENGTH_LONG).show();
	}
}
/**
 * Ignores null and blank text. Trimmed text that is a URL gets the link dialog; any other text
 * gets a dialog offering copy, search and cancel.
 */
public static void showTextResult(final Context c,final String result){
	if(result!=null){
		final String s=result.trim();
		if(s.length()!=0){
			if(UrlDialog.isUrl(c,s,false)){
				UrlDialog.showLinkDialog(c,s,true,false,false);
			}else{
				CommonUtils.createDialogBuilder(c).setPositiveButton(android.R.string.copy,new LinkClickListener(c,s))
				.setNeutralButton(android.R.string.search_go,new GoogleSearchClickListener(s,c))
				.setNegativeButton(android.R.string.cancel,new CancelClickListener())
				.setOnCancelListener(new EmptyCancelListener())
				.setCancelable(true).setTitle(R.string.result).setMessage(s).show();
			}
		}
	}
}

public static void openLink(final Context cxt,final String query){
	CommonUtils.saveAndRun(cxt,new WikipediaSearchRunnable(query,cxt),true);
}
public static void openUrlOrPath(final Context cxt,final String path){
	CommonUtils.saveAndRun(cxt,new WebSearchRunnable(path,cxt),true);
}

/**
 * Grants the receiver read access to the URI. Returns true only when the chooser started, and a
 * ShareIn host is finished right after.
 */
public static boolean shareUri(final Context c,final Uri uri,final String mime){
	final Intent intent=new Intent(Intent.ACTION_SEND);
	intent.putExtra("FiiNote",true);
	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	intent.putExtra(Intent.EXTRA_STREAM,uri);
	if(mime!=null)intent.setType(mime);
	boolean rc=false;
	try{
		c.startActivity(Intent.createChooser(intent,c.getString(R.string.choose_app)));
		if(c instanceof ShareIn)((ShareIn)c).finish();
		rc=true;
	}catch(final Exception e){
		Toast.makeText(c,R.string.prompt_err_use,Toast.LENGTH_LONG).show();
	}
	return rc;
}
public static void openFile(final Context c,final File file){
	if(c instanceof Activity&&!CommonUtils.requestStoragePermission((Activity)c))return;
	CommonUtils.saveAndRun(c,new OpenFileRunnable(file,c),true);
}
public static void showFileDialog(final Activity c,final String path){
	CommonUtils.saveAndRun(c,new PdfConverter(c,path),true);
}
/**
 * All arguments go to ImageCropLauncher. This class passes 44, 57 or 62 as opt, the codes whose
 * crop results handleActivityResult reads.
 */
public static void startFileTask(final Activity c,final File openfile,final int pos,final int box,final int opt,final String opt1,final String opt2,final boolean editable,final boolean self){
	CommonUtils.saveAndRun(c,new ImageCropLauncher(openfile,box,editable,c,self,pos,opt1,opt2,opt),true);
}
public final void startFileTaskDefault(final File openfile,final int pos,final int box,final int opt,final String opt1,final boolean editable,final boolean self){
	startFileTask(host,openfile,pos,box,opt,opt1,null,editable,self);
}
/**
 * Each narrower showPathDialog overload fills the remaining arguments with null.
 */
public static void showPathDialogFull(final Activity c,final int requestCode,final String path,final boolean file,final String title,final String root,final String extra,final String mime){
	CommonUtils.saveAndRun(c,new FileDialogLauncher(c,file,title,root,path,mime,extra,requestCode),true);
}
public static void showPathDialogWithTitle(final Activity c,final int requestCode,final String path,final boolean file,final String title,final String root,final String extra){
	showPathDialogFull(c,requestCode,path,file,title,root,extra,null);
}
public static void showPathDialog(final Activity c,final int requestCode,final String path,final boolean file,final String title,final String root){
	showPathDialogWithTitle(c,requestCode,path,file,title,root,null);
}

/**
 * Asks for images and videos together, with multiple selection allowed, under request 43. If no
 * activity handles that type, it retries once with images only, and if that fails too it shows an
 * error toast.
 */
static void pickContent(final AttachmentHelper syncer,String mimeType){
	while(true){
		final Intent intent=new Intent();
		intent.setType(mimeType);
		intent.putExtra("android.intent.extra.ALLOW_MULTIPLE",true);
		intent.setAction("android.intent.action.GET_CONTENT");
		try{
			syncer.host.startActivityForResult(intent,43);
		}catch(final Exception e){
			//retry with images only when no picker takes images and videos together
			if(mimeType.equals("image/*,video/*")){
				mimeType="image/*";
				continue;
			}
			Toast.makeText(syncer.host,R.string.prompt_err_use,Toast.LENGTH_LONG).show();
		}
		return;
	}
}

/**
 * Returns the same array when it has no nulls, else a new, shorter array with the non-null items
 * in order; for example, {a, null, b} gives {a, b}.
 */
static String[] removeNulls(String[] items){
	int count=0;
	for(final String item:items){
		if(item!=null)count++;
	}
	if(count!=items.length){
		final String[] result=new String[count];
		int j=0;
		for(final String item:items){
			if(item!=null)result[j++]=item;
		}
		items=result;
	}
	return items;
}

/**
 * Empty files are ignored, and files over 1048576 bytes only show a size toast. Readable files are
 * loaded whole and passed with the given charset to the charset dialog. Any error is swallowed.
 */
public final void readTextFile(final String filepath,final String charset){
	try{
		final File file=CommonUtils.toFile(filepath);
		final int size=(int)file.length();
		if(size==0)return;
		else if(size>1048576)host.showToast(R.string.prompt_txt_file_max,Toast.LENGTH_LONG);
		else{
			if(!file.canRead()){
				Toast.makeText(host,R.string.prompt_nofilepermission,Toast.LENGTH_LONG).show();
			}else{
				final byte[]data=CommonUtils.readAll(new FileInputStream(file),null);
				if(data!=null)new TxtCharsetDialog(host,data,charset,null).show();
			}
		}
	}catch(final Throwable t){
	}
}

public final void openFromCamera(final int pickPageRequest,final boolean editable,final boolean self){
	showOptionDialog(host,pickPageRequest,editable,self);
}

/**
 * Only an existing file is cropped, with result code 57 and editable set. With edit, position 0 is
 * passed instead of -1.
 */
private void openImageFile(final String imgPath,final int orien,final boolean edit){
	if(imgPath!=null){
		File src=CommonUtils.toFile(imgPath);
		if(src.exists()){
			startFileTaskDefault(src,edit?0:-1,orien,57,null,true,false);
		}
	}
}

/**
 * Applies a cropped image through NoteDocument.applyFont with its orientation. A saved image first
 * gets paragraph style 1 and then mode 3; any other image gets mode 4.
 */
private void importImage(final String croppedPath,final int orien,final boolean saved,final boolean cleanup){
	if(croppedPath!=null){
		final File src=CommonUtils.toFile(croppedPath);
		if(src.exists()){
			// The image goes under a hashed name in the background folder: moved when cleanup (a crop
			// made here), else copied; nothing is applied if that returns null.
			final File dst=CommonUtils.moveToHashedName(src,PathUtils.getBackgroundPath(),".jpg",cleanup);
			if(dst!=null){
				if(saved)NoteDocument.applyParagraphStyle(host,1);
				NoteDocument.applyFont(((FiiNote)host),dst.getName(),orien,saved?3:4);
			}
		}
	}
}


/** Set while an automatic insert runs. */
public boolean busy;

// The note's callers reach the pickers and openers under these names.

public final void choose(final int requestCode,final String extension){
	// Opens the path dialog in file mode, with the extension passed as its path argument and no
	// title or root.
	showPathDialogFull(host,requestCode,extension,true,null,null,null,null);
}
public final void pickFile(final int requestCode,final String extension){
	choose(requestCode,extension);
}
/**
 * Starts CameraCaptureLauncher on the host, just as showAttachMenuFor does.
 */
public final void takePhoto(final int requestCode){
	CommonUtils.saveAndRun(host,new CameraCaptureLauncher(host,requestCode),true);
}
public final void takePicture(final int requestCode){
	takePhoto(requestCode);
}
/**
 * Only shows the quality dialog, which does nothing when the isPdfPluginCompatible check fails.
 */
public final void recordVideo(){
	showQualityDialog();
}
public final void open(final File file){
	openFileDefault(file);
}
public final void openAttachment(final File file){
	openFileDefault(file);
}
/**
 * Only the file is used; name, editable and self have no effect.
 */
public final void openAttachmentFile(final File file,final String name,final boolean editable,final boolean self){
	openFileDefault(file);
}
public final void handlePath(final String path){
	openPathDefault(path);
}
public final void handleFile(final File file){
	shareFile(file);
}
public final void insertPicture(final File openfile,final int pos,final int box,final int opt,final String opt1,final boolean editable,final boolean self){
	startFileTaskDefault(openfile,pos,box,opt,opt1,editable,self);
}
/**
 * Unlike the static openLink(Context, String), this opens the query through openPath.
 */
public final void openLink(final String query){
	openPath(host,query);
}
public final void openUrl(final String url){
	openPath(host,url);
}
public final void pickFromGallery(final int requestCode,final boolean editable,final boolean self){
	showOptionDialog(host,requestCode,editable,self);
}
}
