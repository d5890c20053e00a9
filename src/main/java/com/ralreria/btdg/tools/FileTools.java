/*
 * Saves and loads one Java-serialized ArrayList per user and file name under
 * /mnt/sdcard/blood/<user>/.
 */
package com.ralreria.btdg.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class FileTools {
	public ArrayList loadIniData(String user, String dat) {
		String url = "/mnt/sdcard/blood/" + user + "/" + dat;
		System.out.println("data from :" + url);
		ArrayList arr = null;
		File f = new File(url);
		if (f.exists()) {
			// Any read or cast failure, including a corrupt file, yields an empty list instead of
			// an exception, so this method never returns null.
			try (FileInputStream fin = new FileInputStream(url); ObjectInputStream in = new ObjectInputStream(fin)) {
				arr = (ArrayList) in.readObject();
			} catch (Exception e) {
				e.printStackTrace();
				arr = new ArrayList();
			}
		} else if (!f.exists()) {
			arr = new ArrayList();
		}
		return arr;
	}

	public boolean saveIniData(ArrayList lstData, String user, String dat) {
		String selectedPath = "/mnt/sdcard/blood/" + user;
		String url = "/mnt/sdcard/blood/" + user + "/" + dat;
		boolean flag = true;
		try {
			File foldFile = new File(selectedPath);// 创建相应目录

			// Creates the user directory on the first save, e.g. the first save for user "a"
			// creates /mnt/sdcard/blood/a.
			if (!foldFile.exists()) {
				foldFile.mkdirs();
			}
			File f = new File(url);
			if (!f.exists()) {
				f.createNewFile();
			}
			// Overwrites the whole file on each save; a list element that is not Serializable
			// makes writeObject throw, and the method returns false.
			try (FileOutputStream fout = new FileOutputStream(url); ObjectOutputStream out = new ObjectOutputStream(fout)) {
				out.writeObject(lstData);
				out.flush();
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
}
