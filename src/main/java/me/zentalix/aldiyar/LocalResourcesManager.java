/*
 * Saves and reads byte arrays as private files in the app's internal storage, by file name. The
 * read methods return null both for a missing file and for a read failure, so a null result cannot
 * tell the two apart.
 */
package me.zentalix.aldiyar;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocalResourcesManager {

	/**
	 * MODE_PRIVATE overwrites any existing file of the same name. Returns false on the first open,
	 * write or close failure; a failed write leaves no partial file.
	 */
	public boolean saveImage(Context context,byte[] data,String filename){
		boolean operationSuccessful = true;
		FileOutputStream outputFile;
		
		try {
			outputFile = context.openFileOutput(filename, Context.MODE_PRIVATE);
		}catch(FileNotFoundException e) {
			return false;
		}
		try {
			outputFile.write(data);
		}catch(IOException e) {
			try {
				outputFile.close();
			}catch(IOException ce) {
			}
			context.deleteFile(filename);
			return false;
		}
		// A close failure returns false but, unlike a write failure, keeps the file.
		try {
			outputFile.close();
		}catch(IOException e) {
			return false;
		}
		return operationSuccessful;
	}
	
	/**
	 * Reads the whole file into memory in 1 KB chunks. A missing file or any read error returns
	 * null, while close errors are only printed.
	 */
	public static byte[] ReadImageFile(Context context,String filename){
		FileInputStream inputFile = null;
		
		try {
			inputFile = context.openFileInput(filename);
		}catch(FileNotFoundException fEx) {
			return null;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = inputFile.read(buf)) > 0) {
			   baos.write(buf, 0, len);
			}
		}catch(IOException ie) {
			return null;
		}finally {
			try {
				inputFile.close();
			}catch(IOException e) {
				e.printStackTrace();
			}
		}
		// The result is copied out before flush, which has no effect on a ByteArrayOutputStream.
		byte[] result = baos.toByteArray();
		
		try {
			baos.flush();
		}catch(IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Same steps and results as ReadImageFile, but called on an instance.
	 */
	public byte[] readRawImageFile(Context context,String filename){
		FileInputStream inputFile = null;
		
		try {
			inputFile = context.openFileInput(filename);
		}catch(FileNotFoundException fEx) {
			return null;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = inputFile.read(buf)) > 0) {
			   baos.write(buf, 0, len);
			}
		}catch(IOException ie) {
			return null;
		}finally {
			try {
				inputFile.close();
			}catch(IOException e) {
				e.printStackTrace();
			}
		}
		byte[] result = baos.toByteArray();
		
		try {
			baos.flush();
		}catch(IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
}
