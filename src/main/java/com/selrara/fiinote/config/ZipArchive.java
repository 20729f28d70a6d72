/*
 * Packs files and folders into a zip whose entry names are relative to the first source's parent,
 * optionally adding attachment files under named folders, and unpacks zips into folders. Both
 * directions report progress to a TaskProgressDialog. backupWithProgress starts a dialog running
 * ZipTask, which counts the files that will advance the bar. extractZip returns the distinct
 * top-level names it unpacked.
 */
package com.selrara.fiinote.config;

import android.app.Activity;

import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.gartabex.freenote.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip文件归档，不是压缩文件系统
 */
public final class ZipArchive{

	/**
	 * Counts regular files recursively. A directory adds nothing itself, and one that cannot be
	 * listed counts 0. This matches the one-per-file increments in writeZipEntries.
	 */
	public static int countFiles(File src){
		if(src.isFile()) return 1;
		File[] files = src.listFiles();
		if(files == null) return 0;
		int n = 0;
		for(int i = 0; i < files.length; ++ i){
			n += countFiles(files[i]);
		}
		return n;
	}
	
	/**
	 * Entries whose name starts with altLen go under altDir and all others under baseDir. Any
	 * exception returns null.
	 */
	public static LinkedList<String> extractZip(InputStream in, String baseDir, String altLen, String altDir, TaskProgressDialog<Boolean> tpd){
		HashSet<String> zonings = new HashSet<String>();
		LinkedList<String> fileList = new LinkedList<String>();
		ZipInputStream zipIn = null;
		BufferedOutputStream dataOut = null;
		try{
			zipIn = new ZipInputStream(new BufferedInputStream(in));
			ZipEntry zipEntry = null;
			final byte[] buf = new byte[8192];
			// available() estimates the bytes left, and progress is the share consumed: total 1000
			// with 250 left gives 75. When it is 0 or less, both the progress update and the pause
			// are skipped.
			long totalSize = in.available();
			while((zipEntry = zipIn.getNextEntry()) != null){
				File rf;
				String targetDir;
				String name = zipEntry.getName();
				if(altLen != null && name.startsWith(altLen)){
					rf = new File(altDir + "/" + name);
					targetDir = altDir;
				}else{
					rf = new File(baseDir + "/" + name); // 处理Unix路径的情况
					targetDir = baseDir;
					// This runs before the directory check, so directory entries also record their
					// first segment; "notes/a/b.txt" records "notes".
					if(name.length() > 1){ // 构造区域名索引
						int p = name.indexOf('/',1);
						if(p != -1) name = name.substring(0,p);
						if(zonings.add(name)) fileList.add(name);
					}
				}
				if(zipEntry.isDirectory()) continue;
				// skip entries whose path leads outside the target directory
				if(!rf.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) continue;
				File parent = rf.getParentFile();		
				if(parent != null) parent.mkdirs();
				FileOutputStream fos = new FileOutputStream(rf);
				dataOut = new BufferedOutputStream(fos, 8192);
				int readSize = 0;
				while((readSize = zipIn.read(buf, 0, 8192)) != -1){
					dataOut.write(buf, 0, readSize);
				}
				dataOut.flush();
				// Forces each file's data to storage before the next entry.
				fos.getFD().sync();
				dataOut.close();
				if(totalSize <= 0) continue;
				if(tpd != null){
					long leftSize = in.available();
					int prog = (int) (100 * (totalSize - leftSize) / totalSize);
					tpd.setProgress(prog);
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					
				}
			}
			zipIn.close();
			return fileList;
		}catch(Exception e){
			return null;
		}finally{
			if(zipIn != null){  
				try{  
					zipIn.close() ; 
				}catch(Exception e1){
					
				}  
			}
			if(dataOut != null){
				try{ 
					dataOut.close() ; 
				}catch(Exception e2){
					
				}
			}
		}
	}
	
	/**
	 * 备份文件
	 */
	public static void backupFiles(Activity activity, File[] src,String target){
		ZipArchive.backupWithProgress(activity, src, target,R.string.backuped_to_, null);
	}
	
	public static void backupWithProgress(Activity activity,File[] src,String target,int complete_str_id,HashMap<String, HashSet<String>> attachments){
		// The dialog starts with max -1; ZipTask counts the files, then opens a second dialog
		// sized to that count.
		TaskProgressDialog<Boolean> tpd = new TaskProgressDialog<Boolean>(activity,R.string.prompt_processing,-1,new ZipTask(src, attachments, activity, target, complete_str_id));
		tpd.show();
	}
	
	/**
	 * 打包成Zip档
	 * @return true : 成功，false : 出错
	 */
	public static boolean zipFiles(File[] src,String zipFile,TaskProgressDialog<Boolean> tpd, HashMap<String, HashSet<String>> attachments){
		ZipOutputStream zipOut = null ;  
		try{
			File fOut = new File(zipFile) ;  
			FileOutputStream out = new FileOutputStream(fOut);
			zipOut = new ZipOutputStream(new BufferedOutputStream(out));
			byte[] buf = new byte[8192];
			String base = src[0].getParentFile().getAbsolutePath();
			if(writeZipEntries(src, zipOut, buf, base.length() + 1,tpd,attachments)){
				zipOut.flush();
				out.getFD().sync();
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}finally{
			try{
				zipOut.close();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Each file adds 1 to tpd, so tpd must be non-null when there is any file. Recursion passes
	 * null attachments, so attachments are written only once, at the top level.
	 */
	private static boolean writeZipEntries(File[] src,ZipOutputStream zipOut,byte[] buf,int baseLen,TaskProgressDialog<Boolean> tpd,HashMap<String, HashSet<String>> attachments){
		BufferedInputStream in = null;
		try{
			if(src == null) return true;
			for(int i = 0; i < src.length; ++ i){
				if(src[i].isDirectory()){
					File[] files = src[i].listFiles();
					if(!writeZipEntries(files,zipOut,buf,baseLen,tpd,null)){
						return false;
					}
					continue;
				}
				in = new BufferedInputStream(new FileInputStream(src[i]),8192);
				zipOut.putNextEntry(new ZipEntry(src[i].getAbsolutePath().substring(baseLen))) ;
				int size = 0;
				while((size = in.read(buf,0,8192)) != -1){
					zipOut.write(buf, 0 ,size) ;  
				}
				in.close();
				tpd.incrementProgressBy(1);
				try{
					Thread.sleep(10);
				}catch(InterruptedException e){
					
				}
				in = null;
			}
			if (attachments != null) {
				for(Map.Entry<String, HashSet<String>> entry : attachments.entrySet()){
					for (String attachPath : entry.getValue()) {
						File file = new File(attachPath);
						try {
							in = new BufferedInputStream(new FileInputStream(file),
									8192);
						} catch (Exception e) {
							in = null;
						}
						zipOut.putNextEntry(new ZipEntry(entry.getKey() + "/" + file.getName()));
						if (in != null) {
							int size = 0;
							while ((size = in.read(buf, 0, 8192)) != -1) {
								zipOut.write(buf, 0, size);
							}
							in.close();
							in = null;
						}
						tpd.incrementProgressBy(1);
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {

						}
					}
				}
			}
			return true;
		}catch(Exception e){
			return false;
		}finally{
			if(in != null){
				try{
					in.close();
				}catch(Exception e){
					
				}
			}
		}
	}
}
