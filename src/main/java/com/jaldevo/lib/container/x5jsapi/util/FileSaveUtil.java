/*
 * Keeps a plain-text log under a per-package folder on external storage, with one file per init
 * call named by the time of that call. init prunes old files, saves the new name under "fileLog",
 * and writes a first line; later writeFile calls append timestamped lines to the file that key
 * names, after a storage permission request. The same folder can be listed newest-first, read back
 * as text, or deleted whole. Pruning and sorting both depend on the yyyy_MM_dd_HH_mm_ss name
 * format, which sorts by time when compared as text.
 */
package com.jaldevo.lib.container.x5jsapi.util;

import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.container.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * 保存自定义log
 */
public class FileSaveUtil {

    // 保存日志的路径
    public static final String FILE_PATH= Environment.getExternalStorageDirectory().getPath()+"/zl_logInfo/"+ AppDistSPManager.getDefaultCxt().getPackageName()+"/";
    //30天保存（秒）
    public static final Integer MAX_TIME=3600*24*30;

    /**
     * 加载log ；
     */
    public static void init(final FragmentActivity fragmentActivity){
        // Pruning runs before a new name is stored, so only files from earlier inits can be
        // removed.
        clearFile();
        // The name pattern must match the one clearFile parses back; changing one without the
        // other stops old logs from being pruned.
        String fileSaveName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date())+".txt";
        // writeFile reads this key, so it must be saved before the first write below.
        AppDistSPManager.saveValue("fileLog",fileSaveName);
        writeFile(fragmentActivity, "初始化");

    }
    /**
     * 删除保存的log
     */
    public static void clearFile(){
        // Files to delete are collected during the scan and removed after it.
        ArrayList<File> arr=new ArrayList<>();
        // 1.创建目录对象
        File directory = new File(FILE_PATH);
        // 2.获取目录下的文件
        File[] files = directory.listFiles();
        // 3.循环数组：获取到每一个文件对象或者是目录对象
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {// 02.c.txt
                if (files[i].isFile()) {// true:文件
                    // 获取到文件的名称
                    String fileName = files[i].getName();// 02.c.txt
                    // 判断文件是否是以.txt 结尾的
                    if (fileName.endsWith(".txt")) {
                        // Splits on literal dots and parses the part before the first dot; a .txt
                        // file whose name is not a timestamp throws ParseException and is kept.
                        String[] s = fileName.split("\\.");
                        if(s.length>1){
                            String fileTime =s[0];
                            SimpleDateFormat sdf=new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                            try {

                                // Age is compared in seconds: a file made 31 days ago is 2678400 s
                                // old, above MAX_TIME's 2592000, so it is queued; one made 29 days
                                // ago stays.
                                long fileSaveTime = sdf.parse(fileTime).getTime()/1000;
                                if(new Date().getTime()/1000-fileSaveTime>MAX_TIME){
                                    //进行删除
                                    arr.add(files[i]);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
        }
        for (File f : arr) {
            if (f.isFile()) {
                f.delete();
            }
        }
    }
    //删除所有日志文件
    public static void delLogFile() {
        // Removes the folder and everything in it, including the current log; the next writeFile
        // recreates the folder and the file.
        File file = new File(FILE_PATH);
        if(file.exists()){
            deleteDir(file);
        }
    }

    /**
     * Depth-first: each subfolder is emptied by recursion before its own delete, since File.delete
     * removes a directory only when it is empty.
     */
    public static void deleteDir(File file){
        File[] files = file.listFiles();
        //这里没有判断文件是否存在，因为调用这个方法肯定要删除的对吧
        for (File file1 : files) {
            if (file1.isDirectory()){
                deleteDir(file1);//递归删除
            }
            file1.delete();
        }
        file.delete();
    }
    /*
      按文件名降序，时间越新的越在前面
     */
    public static ArrayList<String> getAllDataFileName(){
        ArrayList<String> arr=new ArrayList<>();
        // 1.创建目录对象
        File directory = new File(FILE_PATH);
        // 2.获取目录下的文件
        File[] files = directory.listFiles();
        // 3.循环数组：获取到每一个文件对象或者是目录对象
        if (files != null && files.length > 0) {
            // reverseOrder uses File's natural order, which compares path names, so timestamp
            // names put newer files first; other entries sort among them but are filtered out
            // below.
            Arrays.sort(files,Collections.<File>reverseOrder());//进行降序排序
            for (int i=0;i<files.length;i++) {// 02.c.txt
                if (files[i].isFile()) {// true:文件
                    // 获取到文件的名称
                    String fileName = files[i].getName();// 02.c.txt
                    // 判断文件是否是以.txt 结尾的
                    if (fileName.endsWith(".txt")) {
                        arr.add(fileName);
                    }
                }
            }
        }
        return arr;
    }

    /**
     * Only joins the name to FILE_PATH; nothing checks that the file exists.
     */
    public static String getFilePath(String fileName){
        return FILE_PATH+fileName;
    }
    /**
     * 读取文件
     * @param fileName
     * @return
     */
    public static String readFile(String fileName) {
        // 新建byte数组缓存，存储输出的内容
        byte[] buf = null;
        String fileStr=null;
        String filePath=getFilePath(fileName);
        // For a missing file the length is 0, so the buffer is allocated empty, opening the stream
        // throws FileNotFoundException, which is printed, and the method returns an empty string.
        try {
            File file = new File(filePath);
            FileInputStream in;
            // 得到文件大小，获取指定长度文件，然后按byte读取
            buf = new byte[Long.valueOf(file.length()).intValue()];
            //创建文件输入流对象用于读取给定文件
            in = new FileInputStream(file);
            //先把数据读入到buf中，然后再以字符串的形式读出
            in.read(buf);
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {

            fileStr=new String(buf, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            System.err.println("The OS does not support " + "UTF-8");
            e.printStackTrace();
        }
        return fileStr;
    }
    /**
     * 写文件
     * @param fragmentActivity
     * @param content
     */
    public static void writeFile(FragmentActivity fragmentActivity, final String content) {
        //权限申请
        PermissionMgr.reqPermission(fragmentActivity, fragmentActivity.getResources().getString(R.string.forPermission_tips), "", new PermissionMgr.PermissionGrantListener() {
            // The file name is read when the grant arrives, not when writeFile is called; on
            // denial the listener below does nothing and no line is written.
            @Override
            public void permissionHasGranted(String permission) {
                String fileSaveName = AppDistSPManager.getValue(String.class,"fileLog");
                // Each entry is one line: the time, a space, the text, then a newline.
                String writeContent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+" "+content+"\n";
                File file;
                RandomAccessFile raf = null;
                try {
                    file = new File(FILE_PATH);
                    // 创建目录
                    if(!file.exists()){
                        // If mkdirs fails, the line is dropped without an error.
                        file.mkdirs();
                        //没有创建成功
                        if(!file.exists()){
                            return ;
                        }
                    }
                    File file1 = new File(FILE_PATH, fileSaveName);
                    if (!file1.exists()) {

                        file1.createNewFile();
                    }
                    // Seeking to the current length makes each write an append, so earlier lines
                    // stay; the finally block closes the file if the write throws before the close
                    // below.
                    raf = new RandomAccessFile(file1, "rw");
                    long length = file1.length();
                    // 写入到文件末尾处
                    raf.seek(length);
                    raf.write(writeContent.getBytes());
                    raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (raf != null) {
                        try {
                            raf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new PermissionMgr.MultiPermissionDeniedListener() {
            @Override
            public void permissionHasDenied(String name, String permission, String requestCode) {

            }
        }, false, "4");

    }

}
