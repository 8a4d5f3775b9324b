/*
 * Reads and writes text and Bitmap images as files under the external storage directory, with
 * overloads that fill in the folder from AppName and a default file name. Every full-argument
 * method follows the same steps: reject null arguments and an empty file name, give up if external
 * storage is not mounted, put a leading slash on a relative folder, then build the path from the
 * storage root. The write methods first create any missing folders through makeDirectory, then the
 * file, and overwrite whatever it held; text is stored as raw bytes and images as PNG. I/O errors
 * are caught and printed rather than thrown.
 */
package com.galveno.meetyou.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileOperate {
    private static final String TAG = "FileOPerate";
    /**
     * Not final: assigning a new value moves the folder used by every later call to an overload
     * that omits the path.
     */
    public static String AppName = "MeetYou";
    /**
     * Default file for the no-name text overloads read() and write(String); FileNameBmp plays the
     * same role for readBitmap() and write(Bitmap).
     */
    public static  final String FileNameTxt = "unsignedName.txt";
    public static  final String FileNameBmp = "unsignedName.png";

    /**
     * 功能：从文件读取出String
     * 读取出来之后将会显示在Log.i()中
     * @param path 文件夹路径
     * @param fileName 文件名称：用户id.txt
     * @return String:文件内的内容
     */
    public static String read(String path, String fileName) {
        // Null is returned when a check fails before the file is opened, while data starts as an
        // empty string, so if opening or reading then throws, the caller gets "" rather than null.
        String result = null;
        String data = "";
        // 判断是否为空
        if(path == null || fileName == null) {
            Log.e(TAG, "path or file name is null");
            return result;
        }
        // 不能为空
        if(fileName.isEmpty()) {
            Log.e(TAG, "file name can not be empty");
            return result;
        }
        Log.i(TAG, "start read string from sdcard");
        // 判断SDcard是否挂载
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.e(TAG, "sdcard not mounted");
            return result;
        }
        // 将用户输入的路径组装成规定意义上的路径
        if(!path.trim().isEmpty() && path.charAt(0) != '/') {
            path = '/' + path;
        }
        String filePath = Environment.getExternalStorageDirectory() + path + "/" + fileName;
        File file = new File(filePath);
        // 判断文件是不是存在
        if(!file.exists()){
            Log.d(TAG, "file not exists");
            return result;
        }
        // Try-with-resources closes the reader, and with it the file stream, on both the normal
        // and the exception path.
        try (InputStreamReader stream = new InputStreamReader(new FileInputStream(file))) {
            int c;
            StringBuffer sb = new StringBuffer();
            // Decoded with the platform default charset, the one write's getBytes() encodes with,
            // so multibyte text such as Chinese comes back unchanged.
            while((c = stream.read()) != -1) {
                sb.append((char)c);
            }
            data = sb.toString();
            Log.i(TAG, "read string successfully");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
        e.printStackTrace();
    }
        result = data;
        return result;
    }

    /**
     * With AppName "MeetYou", read("a.txt") looks for <storage root>/MeetYou/a.txt.
     */
    public static String read(String fileName) {
        return read(AppName, fileName);
    }

    public static String read() {
        return read(FileNameTxt);
    }

    /**
     * 功能：像某输入路径的文件中写入数据比如：userid.txt
     * 如果对应位置没有文件将会自动创建文件夹、文件
     * @param path 文件夹路径：/Path1/Path2
     * @param fileName 文件名称：用户id.txt
     * @param data 需要放入文件的数据String格式
     */
    public static void write(String path, String fileName, String data) {
        // 判断数据是否为空
        if(data == null || path == null || fileName == null) {
            Log.e(TAG, "data or path or file name is null");
            return;
        }
        // 不能为空
        if(fileName.isEmpty()) {
            Log.e(TAG, "file name can not be empty");
            return;
        }
        Log.i(TAG, "start write \"" + data + "\"");
        // 判断SDcard是否挂载
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.e(TAG, "sdcard not mounted");
            return;
        }
        // 将用户输入的路径组装成规定意义上的路径
        if(!path.trim().isEmpty() && path.charAt(0) != '/') {
            path = '/' + path;
        }
        // Only the folder part is built here, so makeDirectory can create it before the file
        // inside it is created.
        String filePath = Environment.getExternalStorageDirectory() + path;
        makeDirectory(filePath);
        File f = new File(filePath + "/" + fileName);
        // 判断文件是不是存在,不存在创建文件
        if(!f.exists()){
            try {
                // createNewFile returns false if the file appeared after the exists check; an
                // IOException is only logged, and the write below is still tried.
                if (!f.createNewFile())
                    Log.i(TAG, "File already exists");
                else
                    Log.i(TAG, "File create success");
            } catch (IOException e1) {
                Log.d(TAG, f.getAbsolutePath());
                e1.printStackTrace();
            }
        }
        // 写入数据
        try{
            // Opening without append mode truncates an existing file, so each call replaces the
            // whole content with data.
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(data.getBytes());
            fo.close();
            Log.i(TAG, "write data " + "\"" + data + "\"" + " success");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void write(String fileName, String data) {
        write(AppName, fileName, data);
    }

    public static void write(String data) {
        write(FileNameTxt, data);
    }

    /**
     * 功能：从文件读取出Bitmap
     * @param path 文件夹路径
     * @param fileName 文件名称
     * @return Bitmap:文件内的图片
     */
    public static Bitmap readBitmap(String path, String fileName) {
        Bitmap result = null;
        Bitmap data = null;
        // 判断是否为空
        if(path == null || fileName == null) {
            Log.e(TAG, "path or file name is null");
            return result;
        }
        // 不能为空
        if(fileName.isEmpty()) {
            Log.e(TAG, "file name can not be empty");
            return result;
        }
        Log.i(TAG, "start read bitmap from sdcard");
        // 判断SDcard是否挂载
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.e(TAG, "sdcard not mounted");
            return result;
        }
        // 将用户输入的路径组装成规定意义上的路径
        if(!path.trim().isEmpty() && path.charAt(0) != '/') {
            path = '/' + path;
        }
        String filePath = Environment.getExternalStorageDirectory() + path + "/" + fileName;
        File file = new File(filePath);
        // 判断文件是不是存在
        if(!file.exists()){
            Log.d(TAG, "file not exists");
            return result;
        }
        try (FileInputStream stream = new FileInputStream(file)) {
            // decodeStream returns null when the bytes are not a decodable image, so a null result
            // can mean a failed check, a missing file or unreadable content.
            data = BitmapFactory.decodeStream(stream);
            Log.i(TAG, "read bitmap successfully");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        result = data;
        return result;
    }

    public static Bitmap readBitmap(String fileName) {
        return readBitmap(AppName, fileName);
    }

    public static Bitmap readBitmap() {
        return readBitmap(FileNameBmp);
    }

    /**
     * 功能：像某输入路径的文件中写入图片
     * 如果对应位置没有文件将会自动创建文件夹、文件
     * @param path 文件夹路径：/Path1/Path2
     * @param fileName 文件名称
     * @param data 需要放入文件的图片,以PNG格式写入
     */
    public static void write(String path, String fileName, Bitmap data) {
        // 判断数据是否为空
        if(data == null || path == null || fileName == null) {
            Log.e(TAG, "data or path or file name is null");
            return;
        }
        // 不能为空
        if(fileName.isEmpty()) {
            Log.e(TAG, "file name can not be empty");
            return;
        }
        Log.i(TAG, "start write \"" + data + "\"");
        // 判断SDcard是否挂载
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.e(TAG, "sdcard not mounted");
            return;
        }
        // 将用户输入的路径组装成规定意义上的路径
        if(!path.trim().isEmpty() && path.charAt(0) != '/') {
            path = '/' + path;
        }
        String filePath = Environment.getExternalStorageDirectory() + path;
        makeDirectory(filePath);
        File f = new File(filePath + "/" + fileName);
        // 判断文件是不是存在,不存在创建文件
        if(!f.exists()){
            try {
                if (!f.createNewFile())
                    Log.i(TAG, "File already exists");
                else
                    Log.i(TAG, "File create success");
            } catch (IOException e1) {
                Log.d(TAG, f.getAbsolutePath());
                e1.printStackTrace();
            }
        }
        // 写入数据
        try{
            FileOutputStream fo = new FileOutputStream(f);
            // data was checked for null above, so BmpToByte returns the PNG bytes here, not null.
            fo.write(BmpToByte(data));
            fo.close();
            Log.i(TAG, "write data " + "\"" + data + "\"" + " success");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void write(String fileName, Bitmap data) {
        write(AppName, fileName, data);
    }

    public static void write(Bitmap data) {
        write(FileNameBmp, data);
    }

    /**
     * 功能：根据输入的路径在SDCard中创建相应的文件夹
     * ！！！注意：仅仅有创建能力
     */
    private static void makeDirectory(String filePath) {
        // 将路径按目录分成数组
        String[] path = filePath.split("/");
        File filedir = null;
        String truePath = "";
        Log.i(TAG, "it has " + path.length + " file");
        // 在目录数组里面进行目录创建
        try{
            for(int i = 0;i < path.length;i ++) {
                truePath += "/" + path[i];
                filedir = new File(truePath);
                // A failed mkdir is only logged through the exists() result; the loop goes on, and
                // the later file creation then fails and is logged.
                if(! filedir.exists()) {
                    filedir.mkdir();
                    Log.i(TAG, filedir.getAbsolutePath() + " create success is " + filedir.exists());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能：从Bitmap到PNG格式的byte[]
     */
    private static byte[] BmpToByte(Bitmap bmp) {
        byte[] bs = null;
        if (bmp != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect; a null bitmap yields a null
            // array.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bs = baos.toByteArray();
        }
        return bs;
    }
}
