package com.example.ttparkingnative.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * KLASSE ZUM SPEICHERN UND LADEN VON BILDER MIT DEN STANDARD OPENFILEOUTPUT/INPUT METHODEN
 *
 */
public class StoreImage {

	/**
	 *  SPEICHERN von Bitmap in Ausgabe Stream
	 *  return speichern gelungen (bool)
	 */
	public static boolean saveFile(Context con, Bitmap bit, String fileName)
	{
		// Stays false unless compress and close both finish without an IOException.
		boolean b = false;
		
		Log.i("TESTE", "SAVE");
		try {
			// MODE_PRIVATE overwrites an existing file of that name; PNG is lossless, so the
			// quality value 100 is ignored.
			FileOutputStream out = con.openFileOutput(fileName, Context.MODE_PRIVATE);
			bit.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			b = true;	
			
		} catch (IOException e) {
			e.printStackTrace();
			
		}
		return b;
	}

	/**
	 *  LADEN von FILEINPUTSTREAM 
	 *  return Bitmap 
	 */
	public static Bitmap load(Context con, String fileName)
	{
		// Stays null if the file is missing or decodeStream cannot decode its contents.
		Bitmap bit = null;
		Log.i("TESTE", "FILE");
		try {
			File filePath = con.getFileStreamPath(fileName);
			FileInputStream fi = new FileInputStream(filePath);
			bit = BitmapFactory.decodeStream(fi);
			fi.close();
            System.out.println("LOADING IMAGE");
         } catch (IOException e) {
        	 e.printStackTrace(); 
        	 Log.i("TESTE", "FILE - false");
         }
		return bit;
	}
	
}
