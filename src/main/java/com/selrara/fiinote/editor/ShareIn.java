/*
 * Receives content shared or opened from other apps and routes it into the notebook store.
 * onCreate resolves the incoming URI to a local path, copying the stream when no direct path
 * exists, and reads any shared text, subject and type into instance fields. It then picks a route
 * from the path suffix, the MIME type or the text. Routes can open a note, import a backup or
 * bundle, capture a web page, crop and place an image, or ask via dialogs whether to import as a
 * file or into a chosen page. Results from cropping, PDF conversion and page picking return
 * through onActivityResult, which either hands off to an importer or finishes the activity.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.selrara.fanli.TklLinkParser;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dialogs.FileImporter;
import com.selrara.fiinote.dialogs.ImageImporter;
import com.selrara.fiinote.dialogs.ImageInserter;
import com.selrara.fiinote.dialogs.ImportHelper;
import com.selrara.fiinote.dialogs.NoteImporter;
import com.selrara.fiinote.crop.Crop;
import com.selrara.fiinote.dlg.CaptureDialog;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.dlg.UrlDialog;
import com.selrara.fiinote.util.Base64Codec;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Shows only an empty view, so every route must either open a dialog, start another activity or
 * call finish; otherwise a blank screen is left behind.
 */
public class ShareIn extends Activity
{
	/**
	 * Read only for request code 3: when set, a cancelled PDF conversion returns without finishing
	 * this activity.
	 */
	public boolean pending;
	File sharedFile;
	String sharedPath;
	CharSequence sharedText, sharedSubject;
	String intentType;
	
	/**
	 * Collapses whitespace runs to single spaces, then keeps strings of at most 21 chars as they
	 * are. A 30-char "abcdefghijklmnopqrstuvwxyz0123" becomes "abcdefghij...wxyz0123" in end mode
	 * (10 + 3 + 8 = 21) and "abcdefghijklmnopqr..." otherwise (18 + 3 = 21).
	 */
	private static String abbreviate(String value,boolean endMode)	{
		String result=value.trim().replaceAll("[\\s]+"," ");
		if(result.length()>21)
			if(endMode)	{
				result=result.substring(0,10)+"..."+result.substring(result.length()-8);
			}	else	{
				result=result.substring(0,18)+"...";
			}
		return result;
	}
	
	final void showImportDialog(File sharedFile, CharSequence sharedSubject, CharSequence sharedText, String mimeType, String intentType)
	{
		getIntent();
		
		// The first entry fills %s with "TXT" when only text was shared, otherwise with the
		// localized word for file; the second offers a specific page.
		final String[] items=new String[] {
				getString(R.string.import_file).replace("%s",sharedFile==null ? "TXT" : getString(R.string.file)),
				getString(R.string.specified_page),
		};
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.select_dialog_item_material, items);
	    AlertDialog.Builder builder = CommonUtils.newDialogBuilder(this);
	
	    // The title falls back to the shared text when no subject came with the intent.
	    builder.setTitle(sharedSubject!=null ? sharedSubject : sharedText);
	    builder.setAdapter(adapter, new ShareChoiceListener(this,sharedFile,sharedSubject,sharedText,mimeType,intentType));
	    builder.setCancelable(true);
	    // Back-press cancel and the cancel button each have their own listener, so leaving the
	    // dialog either way goes through this activity's handlers.
	    builder.setOnCancelListener(new ShareFinishListener(this));
	    builder.setNegativeButton(android.R.string.cancel, new ShareDismissListener(this));
		builder.show();
	}
	
	private void showMediaImportDialog(final String sharedPath, final int rotation,final boolean video)	
	{
		// Same two-choice layout as showImportDialog, with %s set from the media kind.
		final String[] items=new String[] {
				getString(R.string.import_file).replace("%s",video ? "MP4" : "JPG"),
				getString(R.string.specified_page),
		};
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.select_dialog_item_material, items);
	    AlertDialog.Builder builder = CommonUtils.newDialogBuilder(this);
	
	    builder.setTitle(this.sharedPath);
	    builder.setAdapter(adapter, new ShareTargetListener(this,sharedPath,rotation,video));
	    builder.setCancelable(true);
	    builder.setOnCancelListener(new ShareFinishCancelListener(this));
	    builder.setNegativeButton(android.R.string.cancel, new ShareCancelListener(this));
		builder.show();
		
	}
	
	/**
	 * Chooses the handling from mimeType, checked in order: PDF, image, small video, then a
	 * document-or-direct-import test. enablePDF lets a caller skip the PDF prompt so a PDF falls
	 * to the later checks.
	 */
	final void importSharedContent(boolean enablePDF)
	{
		if(enablePDF && mimeType!=null && mimeType.equals("application/pdf"))	{	// PDF is openable as image or document
			CommonUtils.newDialogBuilder(this).setPositiveButton(R.string.yes, new ShareSaveListener(this))
			    .setNegativeButton(R.string.no, new ShareRetryListener(this)).setCancelable(false)
					.setTitle(R.string.prompt).setMessage(R.string.pdf_jpg).show();
			
			return;
		}
		
		if(mimeType!=null && mimeType.startsWith("image"))	{
			// Images that skip cropping go straight to the choice dialog with rotation 0. Others
			// go to a crop screen under request code 44, which onActivityResult handles.
			if(CommonUtils.skipCrop(this.sharedFile))	{	// imported without cropping
				showMediaImportDialog(this.sharedPath, 0,false);
			}	else if(Build.VERSION.SDK_INT>=10)	{
				int rotation=CommonUtils.getImageRotation(this,this.sharedPath);

				// On SDK 10 and above the cropper library builds the intent. CROP_ROTATION is
				// added so the result handler can recover the rotation when the image comes back
				// unchanged.
				Intent intent=CropImage.a(this.sharedFile.getAbsolutePath()).a(rotation).a(this);
				intent.putExtra("CROP_ROTATION", rotation);
				startActivityForResult(intent,44);
				
			}	else	{
				Intent intent=new Intent(this,Crop.class);
				intent.putExtra("CROP_PATH", this.sharedFile.getAbsolutePath());
				intent.putExtra("CROP_ROTATION", CommonUtils.getImageRotation(this,this.sharedPath));
				startActivityForResult(intent,44);
			}
			return;
		}
		
		// The size limit is 20*1024*1024 = 20971520 bytes. A larger video fails here and is then
		// caught by the "video" test below, so it is offered as a document.
		if(mimeType!=null && mimeType.startsWith("video") && CommonUtils.toFile(sharedPath).length()<=20*1024*1024)	{	
			showMediaImportDialog(this.sharedPath, 0,true);	// 20M maximum
			return;
		}
		
		boolean asDocument=false;
		// Non-empty text, a file over 1048576 bytes, or a video, audio or application type sends
		// the share to the import dialog. Only small files of other types are read in full.
		if( (this.sharedText!=null && this.sharedText.length()>0) || this.sharedFile.length()>1024*1024 || (mimeType!=null 
				&& (mimeType.startsWith("video") || mimeType.startsWith("audio") || mimeType.startsWith("application")) ))	{
			asDocument=true;
		}	else	{
			byte[] data=null;
			try	{
				data=CommonUtils.readBytes(new FileInputStream(this.sharedFile),null);
			}	catch (Throwable t)	{
			}
			// If the read threw or gave no bytes, the file is treated as a document rather than
			// imported directly.
			if(data==null)	{
				asDocument=true;
			}
		}
		
		if(asDocument)	{
			showImportDialog(this.sharedFile,this.sharedSubject,this.sharedText,this.mimeType,this.intentType);
		}	else	{
			// Direct import into the notes store, with no further dialog from this activity.
			FileImporter.importPath(this,this.sharedPath,NoteRegistry.getNotesStore(),null);
		}
	}
    
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent intent)
	{		
		// Request 3 returns PDF pages converted to images. They are imported under a key built
		// from the PDF path; with no pages the activity just finishes.
		if(requestCode==3)	{
			if(resultCode==RESULT_OK && intent!=null)	{
				String pdfPath=intent.getStringExtra("PDF_PATH");
				NotebookManager notebook=NoteRegistry.getNotesStore();
				String date=NoteRegistry.buildCategoryKey(this, notebook,pdfPath);
				String[] jpgs=intent.getStringArrayExtra("PDF2JPGS_PATH");
				if(jpgs.length>0)	{
					ImageImporter.importImages(this, jpgs, notebook,date,true);
					return;
				}
				this.finish();
				return;
			}
			// A cancelled conversion returns early only while pending is set; otherwise control
			// reaches finish() at the end.
			if(pending)	{
				return;
			}	
		}	else if(requestCode==44 || requestCode==62)	{
			if(resultCode==RESULT_OK && intent!=null)	{
				if(Build.VERSION.SDK_INT>=10)	{
					String path=CropImage.a(intent).b();
					String sharedUrl=intent.getStringExtra("CROP_URL");
					String sharedTitle=intent.getStringExtra("CROP_URL_TITLE");
					if(path!=null)	{
						int rotation=0;
						// The saved rotation is used only when the result path equals the
						// CROP_PATH extra; any other result path is treated as already rotated,
						// with rotation 0.
						if(path.equals(intent.getStringExtra("CROP_PATH")))	{
							rotation=intent.getIntExtra("CROP_ROTATION",0);
						}
						if(sharedUrl!=null)	{
							ImageInserter.insertImageDirectory(this,path,NoteRegistry.getNotesStore(),rotation,false,sharedUrl,sharedTitle);
						}	else	{
							showMediaImportDialog(path, rotation,false);
						}
						return;
					}
				}	else	{
					String path=intent.getStringExtra("CROP_RESULT_PATH");
					String sharedUrl=intent.getStringExtra("CROP_URL");
					String sharedTitle=intent.getStringExtra("CROP_URL_TITLE");
					if(path!=null)	{
						int rotation=intent.getIntExtra("CROP_ROTATION",0);
						if(sharedUrl!=null)	{
							ImageInserter.insertImageDirectory(this,path,NoteRegistry.getNotesStore(),rotation,false,sharedUrl,sharedTitle);
						}	else	{
							showMediaImportDialog(path, rotation, false);
						}
						return;
					}
				}
			}
		}	else if(requestCode==45)	{
			if(resultCode==RESULT_OK && intent!=null)	{
				String noteName=intent.getStringExtra("BOOKMARK_PAGE");
				if(noteName!=null && notePath!=null)	{
					ImageInserter.insertImageFile(this,notePath,NoteRegistry.getNotesStore(),bookmarkPage,noteName,bookmarkAppend);
					return;
				}
			}
		}	else if(requestCode==46)	{
			if(resultCode==RESULT_OK && intent!=null)	{
				String noteName=intent.getStringExtra("BOOKMARK_PAGE");
				if(noteName!=null && (bookmarkText!=null || bookmarkTitle!=null || bookmarkFile!=null))	{
					ImportHelper.importFile(this,bookmarkFile,bookmarkTitle,bookmarkText,bookmarkTag,bookmarkSource,NoteRegistry.getNotesStore(),noteName);
					return;
				}
			}
		}	else	{
			return;
		}
		finish();
	}

	/**
	 * Static, so these values outlive this instance and are shared by every ShareIn activity until
	 * overwritten.
	 */
	static File bookmarkFile;
	static CharSequence bookmarkText, bookmarkTitle;
	static String bookmarkTag, bookmarkSource;	
	
	static String notePath;
	static boolean bookmarkAppend;
	static int bookmarkPage;
	
	/**
	 * Set in onCreate from the file name, or from a data URI's declared type, before
	 * importSharedContent reads it.
	 */
	String mimeType;
	
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		
		// Path setup runs before any use of PathUtils or CommonUtils paths, such as the temp
		// directory in the data-URI branch.
		PathUtils.setup(this);
		
		this.requestWindowFeature	(Window.FEATURE_NO_TITLE);
		
		View emptyView = new View(this);
		setContentView(emptyView);
		
		Intent intent = this.getIntent();
		String action = intent.getAction();
		
		if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action))
		{
			Uri uri;
			// VIEW intents carry the URI in their data and SEND intents in EXTRA_STREAM. Each
			// falls back to the other slot when its usual one is empty.
			if(Intent.ACTION_VIEW.equals(action))	{
				uri=intent.getData();
			}	else	{
				uri=(Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
			}
			if(uri==null)	{
				if(Intent.ACTION_VIEW.equals(action))	{
					uri=(Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
				}	else	{
					uri=intent.getData();
				}
			}
			Log.d("FreeNote","ShareIn uri:"+uri);
			if(uri!=null)	{
				sharedPath=CommonUtils.getPathFromUri(this,uri);
				if(sharedPath==null)	{
					// When no file path can be resolved, the content is copied locally under the
					// provider's display name. The name is first cut to its last path component,
					// and empty, "." and ".." are rejected so the copy stays a plain file name.
					String path=CommonUtils.getNameFromUri(this, uri);
					if(path!=null)	{
						path=new File(path).getName();
					}
					if(path!=null && path.length()>0 && !path.equals(".") && !path.equals(".."))	{
						sharedPath=CommonUtils.copyFromUri(this, uri,path);
					}
				}
			}	else	{
				sharedPath=null;
			}
			sharedFile=null;
			if(sharedPath!=null)	{
				// These two suffixes are handled entirely by a background task behind a progress
				// dialog, before any readability check.
				if(sharedPath.endsWith(".notz") || sharedPath.endsWith(".fpt"))	{
					TaskProgressDialog dialog=new TaskProgressDialog<>(this, R.string.prompt_processing, 100,null);
					dialog.setTask(new ShareImportTask(this,dialog));
					dialog.show();
					return;
				}
				
				sharedFile=CommonUtils.toFile(sharedPath);
				if(!sharedFile.exists() || !sharedFile.canRead())	{
					Log.d("FreeNote","ShareIn cannot read:"+sharedPath);
					Toast.makeText(this, R.string.prompt_nofilepermission,Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				// A shared directory is dropped, so the share is handled as text or subject only.
				if(sharedFile.isDirectory())	{
					Log.d("FreeNote","ShareIn directory");
					sharedPath=null;
					sharedFile=null;
				}
			}
			try	{
				sharedText=intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
				sharedSubject=intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT);
			}	catch (Exception e)	{
				
			}

			intentType=intent.getType();
			
			// A non-zero result from storage setup stops all routing and only shows the failure
			// message.
			if(NoteRegistry.initStorage(this,false)!=0)	{
				DialogUtils.showMessageDialog(this,getString(R.string.prompt_sd_fail),getString(R.string.run_app_once));
			}	else if(sharedPath!=null && sharedPath.endsWith(".note"))	{
				String name=CommonUtils.toFile(sharedPath).getName();
				// Removes the 5-char ".note" suffix, so "Diary.note" is looked up as "Diary".
				name=name.substring(0,name.length()-5);
				NoteEntry fi=NoteRegistry.findNote(name,(NotebookManager)null);
				
				if(fi!=null)	{
					UrlDialog.pasteClipboardUrl(this);
					AppSettings.setCurPage(fi.fileName);
					NavigationHelper.reset();
					
					// An existing note is opened by making it the current page and restarting the
					// main activity on top of a cleared task. A name with no matching note just
					// finishes.
					Intent run=new Intent(this,FiiNote.class);
					run.putExtra("RUN_SELF", true);
					run.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(run);
					finish();
					return;
				}
				finish();
			}	else if(this.sharedPath!=null && CommonUtils.isWebPage(this.sharedPath))	{
				CaptureDialog dlg=new CaptureDialog(this,Uri.fromFile(CommonUtils.toFile(this.sharedPath)).toString());
				dlg.open();				
			}	else if(this.sharedPath==null)	{
				// With neither a path, text nor subject there is nothing to import.
				if(this.sharedText==null && this.sharedSubject==null)	{
					Log.d("FreeNote","ShareIn all=null");
					finish();
					return;
				}
				if(this.sharedText!=null)	{
					String text=this.sharedText.toString().trim();
					String url=null;
					int behindHttp=text.toLowerCase().indexOf("https://");
					if(behindHttp==-1)
						behindHttp=text.toLowerCase().indexOf("http://");
					
					if(behindHttp!=-1)	{
						int newLine=text.indexOf('\n',behindHttp);
						int space=text.indexOf(' ',behindHttp);
						int tap=text.indexOf('\t',behindHttp);
						
						if(newLine==-1)
							newLine=text.length();
						if(space==-1)
							space=text.length();
						if(tap==-1)
							tap=text.length();
						int end=Math.min(Math.min(newLine, space), tap);
						String str=text.substring(behindHttp, end).trim();
						String head=text.substring(0,behindHttp).trim();
						String tail=end==text.length() ? "" : text.substring(end).trim();
						// A URL is taken only when the text around it has no line breaks. For "see
						// LINK now" the head "see" and tail "now" pass, while multi-line text
						// keeps url null and goes to the import dialog.
						if(head.indexOf('\n')==-1 && tail.indexOf('\n')==-1)	{
							str=UrlDialog.extractUrl(this,str,true);
							url=str;
						}
					}
					// URLs with either of these two fixed prefixes skip this step and go through
					// the data-URI check and the generic import dialog.
					if(url!=null && !url.startsWith("https://www.asuswebstorage.com") && !url.startsWith("https://db.tt/"))
					{
						// Links the parser recognises are resolved asynchronously. Others offer
						// inserting the shortened URL or the shortened full text, with the URL
						// preselected.
						if(TklLinkParser.parseLink(this, url)!=null)	{
							TklLinkParser.lookupTkl(this, url, new ShareRefreshRunnable(this),null,0,null,true);
						}	else	{								
							String[] items=new String[] {abbreviate(url,false),abbreviate(text,true)};
							
						    AlertDialog.Builder builder = CommonUtils.newDialogBuilder(this);
						
						    builder.setTitle(R.string.insert );
						    builder.setSingleChoiceItems(items, 0,new ShareChoiceDialogListener(this,url)  );
						    builder.setCancelable(false);
						    builder.setPositiveButton(android.R.string.ok, new ShareNameClickListener(this,url));
							builder.show();
						}	
						return;
					}
					// inline base64 image
					if(text.startsWith("data:"))	{
						// The search starts at index 5, just past "data:", and the payload starts
						// 8 chars after the match, the length of ";base64,". For
						// "data:image/png;base64,..." mimeType becomes "image/png".
						int semi=text.indexOf(";base64,",5);
						if(semi!=-1)	{
							mimeType=text.substring(5, semi).toLowerCase();
							if(mimeType.startsWith("image/")  )	{
								File tempPath=new File(PathUtils.getTempPath());
								tempPath.mkdirs();
								CommonUtils.delete(PathUtils.getTempFile());
								try	{
									// The decoded bytes always go to a ".jpg" temp file, whatever
									// the declared image type. Any failure falls through to the
									// generic text import dialog.
									sharedFile=File.createTempFile("tmp", ".jpg", tempPath);
									FileOutputStream fos=new FileOutputStream(sharedFile);
									String b64=text.substring(semi+8);
									byte[] data=Base64Codec.decode(b64);
									CommonUtils.writeBytes(fos,data);
									sharedPath=sharedFile.getAbsolutePath();
									Log.d("FreeNote","ShareIn try import");
									importSharedContent(true);
									return;
								}	catch (Exception e)	{
								}
							}	
						}
					}
				}
				// Plain text, or text whose URL or data handling did not apply, is offered for
				// import with no file attached.
				showImportDialog(null, this.sharedSubject,this.sharedText,null,this.intentType);					
			}	else if(this.sharedPath.endsWith(".fne") || this.sharedPath.endsWith(".fnb"))	{
				NoteImporter.confirmImport(this,this.sharedPath,NoteRegistry.getNotesStore());
            }	else if(this.sharedPath.endsWith(".b.zip"))	{
				// Local copies pass the file and path to the restore confirmation.
				File sharedFile=this.sharedFile;
				String sharedPath=this.sharedPath;
				DialogUtils.showConfirmDialog(this,R.string.prompt,getString(R.string.prompt_restore_from).replace("%s",sharedFile.getName()),android.R.string.ok,new ShareOpenListener(this,sharedPath));
			}	else	{
				// Any other file gets a type guessed from its name and goes through the general
				// import routing.
				this.mimeType=CommonUtils.getMimeType(this.sharedFile.getName());
				
				importSharedContent(true);
			}
		} else	{
			finish();
		}
	}	

	/** Asks the browser for the page to put the share into; the answer comes back on requestCode. */
	final void pickPage(int requestCode)
	{
		Intent intent=new Intent(this,com.selrara.fiinote.browser.BrowserActivity.class);
		intent.setAction("com.selrara.fiinote.PICK_PAGE");
		try	{
			startActivityForResult(intent,requestCode);
		}	catch (Exception e)	{
			// If the browser cannot be started, the activity finishes so its empty view is not
			// left open.
			finish();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

}
