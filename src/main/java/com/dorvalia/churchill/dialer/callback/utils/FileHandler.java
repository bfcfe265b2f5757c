package com.dorvalia.churchill.dialer.callback.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Write and read operations for some file that stores object.
 * We are passing a reference to the method of the collection and to the file
 * name, however it has been implemented so far only for ArrayList as a 
 * collection type.
 *
 */
public abstract class FileHandler {
	
    /**
     * Saves array list in file {@code filename} in app memory. If file does not
     * exist is created.
     *
     * @param c         collection reference
     * @param filename  filename
     * @param context   context
     * 
     ** @throws Exception  save error
     */
    public static void writeList(List<String> c, String filename, Context context) throws Exception {
        ObjectOutputStream o = null;
        try {
        	try {
        		o = new ObjectOutputStream(new BufferedOutputStream(context.
                	openFileOutput(filename, Context.MODE_PRIVATE)));
        		o.writeObject(c);
        	} catch (Exception e) {
        		throw e;
        	} finally {
	            if (o != null) {
	                o.close();
	                o = null;
	            }
	        }
        } finally {
            if (o != null) {
                o.close();
            }
        }
    }

    /**
     * Read array list from file.
     *
     * @param filename  filename
     * @param context   context
     * @return reference to collection, empty if the file can't be read
     * 
     ** @throws Exception  read error
     */
    public static List readList(String filename, Context context) throws Exception {
        ObjectInputStream o = null;
        try {
        	try {
            	try {
                o = new ObjectInputStream(new BufferedInputStream(context.
                    openFileInput(filename)));
                return (ArrayList) o.readObject();
            	} catch (Exception e) {
            		return new ArrayList<String>();
            	}
            } finally {
                if (o != null) {
                    o.close();
                    o = null;
                }
            }
        } finally {
            if (o != null) {
                o.close();
            }
        }
    }
}
