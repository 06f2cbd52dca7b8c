/*
 * Builds zip archives from a folder or a list of files and extracts archives into a directory.
 * zipFolder walks the tree through addFolderToZip and addFileToZip, which call each other and name
 * entries after the source folder; zip(String, String) uses compressDirectory, whose entry names
 * are relative to the folder itself. unzip streams each entry to disk, creating parent folders as
 * needed.
 */
package com.welvanex.Commons;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip {
    public static void zipFolder(String srcFolder, String destZipFile) throws Exception {
        ZipOutputStream zip = null;
        FileOutputStream fileWriter = null;

        fileWriter = new FileOutputStream(destZipFile);
        zip = new ZipOutputStream(fileWriter);

        try {
            // An empty path marks the top level, so the source folder's own name becomes the first
            // path segment; e.g. /x/src holding a.txt and sub/b.txt gives entries src/a.txt and
            // src/sub/b.txt.
            addFolderToZip("", srcFolder, zip);

            zip.flush();
        } finally {
            zip.close();
        }
    }

    /**
     * Adds one path under the entry prefix: an empty folder becomes a single entry ending in '/',
     * a folder recurses back into addFolderToZip with the same prefix, and a file is copied in 1
     * KB reads.
     */
    private static void addFileToZip(String path, String srcFile, ZipOutputStream zip, boolean emptyFolder) throws Exception {
        File folder = new File(srcFile);
        if (emptyFolder) {
            zip.putNextEntry(new ZipEntry(path + "/" + folder.getName() + "/"));
        } else {
            if (folder.isDirectory()) {
                addFolderToZip(path, srcFile, zip);
            } else {
                byte[] buf = new byte[1024];
                int len;
                FileInputStream in = new FileInputStream(srcFile);
                try {
                    zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
                    while ((len = in.read(buf)) > 0) {
                        zip.write(buf, 0, len);
                    }
                } finally {
                    in.close();
                }
            }
        }
    }

    private static void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws Exception {
        File folder = new File(srcFolder);
        //目录为空时，也创建的输出文件中
        if (folder.list().length == 0) {
            System.out.println(folder.getName());
            addFileToZip(path, srcFolder, zip, true);
        } else {
            // Each child's prefix gains this folder's name, e.g. path src and folder sub give
            // src/sub for the files inside sub.
            for (String fileName : folder.list()) {
                if (path.equals("")) {
                    addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip, false);
                } else {
                    addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip, false);
                }
            }
        }
    }


    /**
     * 压缩文件夹
     *
     * @param dir 文件夹路径
     * @param prefix 条目名前缀, 顶层为空
     * @param zipOut zip压缩包
     * @throws IOException
     */
    private static void compressDirectory(String dir, String prefix, ZipOutputStream zipOut) throws IOException {
        int byterCount = 0;
        final int BUFFER = 4096;
        byte[] bytes=new byte[BUFFER];
        File dirFile = new File(dir);
        // Entry names are the prefix plus the file name, so the top folder's name is not stored;
        // e.g. a.txt and sub/b.txt give a.txt, sub/ and sub/b.txt with '/' as the separator.
        String[] files = dirFile.list();
        for (int i = 0; i < files.length; i++) {
            File f = new File(dirFile, files[i]);
            System.out.println(f.getPath());
            if (!f.isDirectory()) {
                FileInputStream fi = new FileInputStream(f);
                try {
                    zipOut.putNextEntry(new ZipEntry(prefix + f.getName()));
                    while ((byterCount = fi.read(bytes, 0, BUFFER)) > 0) {
                        zipOut.write(bytes, 0, byterCount);
                    }

                    zipOut.flush();
                    // File entries are closed explicitly; a directory entry stays open until the
                    // next putNextEntry call closes it.
                    zipOut.closeEntry();
                } finally {
                    fi.close();
                }
            } else {
                // The directory gets its own entry before its contents, and its name plus
                // separator becomes the prefix for the recursion.
                zipOut.putNextEntry(new ZipEntry(prefix + f.getName()+File.separator));
                compressDirectory(f.getPath(), prefix + f.getName()+File.separator, zipOut);
            }
        }
    }

    /** 将目录下的文件重新压缩
     * @param sourceFolder 压缩目录
     * @param zipFile 压缩的文件
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void zip(String sourceFolder, String zipFile) throws FileNotFoundException, IOException {
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            Zip.compressDirectory(sourceFolder, "", zos);
            zos.flush();
        } finally {
            zos.close();
        }
    }

    /**
     *
     * 打包文件
     * @param files 要添加的文件列表
     * @param zipFile 打包文件名称
     * @throws IOException
     */
    public static void zip(String[] files, String zipFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));

        try {
            final int BUFFER = 4096;
            byte[] data = new byte[BUFFER];

            for (int i = 0; i < files.length; i++) {
                FileInputStream fi = new FileInputStream(files[i]);
                BufferedInputStream bis = new BufferedInputStream(fi, BUFFER);

                try {
                    // The entry name is the path exactly as given, so an absolute path such as
                    // /data/a.txt is stored with its full directory.
                    zos.putNextEntry(new ZipEntry(files[i]));

                    int count;
                    while ((count = bis.read(data, 0, BUFFER)) != -1) {
                        zos.write(data, 0, count);
                    }
                } finally {
                    bis.close();
                }

            }
        } finally {
            zos.close();
        }
    }

    /**
     *
     * @param is zip包输入流
     * @param outputDirectory 输出目录
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void unzip(InputStream is, String outputDirectory) throws FileNotFoundException, IOException {
        File file;
        BufferedInputStream bis = new BufferedInputStream(is);
        ZipInputStream zis = new ZipInputStream(bis);
        ZipEntry ze;
        // Canonical form with a trailing separator, so a sibling such as /out2 does not pass a
        // prefix check meant for /out.
        String outputRoot = new File(outputDirectory).getCanonicalPath() + File.separator;

        try {
            while ((ze = zis.getNextEntry()) != null) {
                String name = ze.getName();
                file = new File(outputDirectory + File.separator + name);
                // skip entries that would be written outside the output directory
                if (!file.getCanonicalPath().startsWith(outputRoot)) {
                    continue;
                }
                if (ze.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    } else {
                        if (!file.isDirectory()) {
                            file.mkdirs();
                        }
                    }

                } else {
                    if (file.exists()) {
                        file.delete();
                    }

                    final int BUFFER = 4096;
                    byte[] data = new byte[BUFFER];
                    // Parent folders are created even when the archive has no directory entries or
                    // lists them after their files.
                    file.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);

                    try {
                        int count;
                        // zis.read returns -1 at the end of the current entry, not of the archive,
                        // so each loop copies exactly one entry.
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {
                            bos.write(data, 0, count);
                        }

                        bos.flush();
                    } finally {
                        bos.close();
                    }
                }
            }
        } finally {
            // Closing the ZipInputStream also closes the streams it wraps, including the
            // FileInputStream opened by the path overload.
            zis.close();
        }
    }

    public static void unzip(String zipFilePath, String outputDirectory) throws FileNotFoundException, IOException {
        unzip(new FileInputStream(zipFilePath),outputDirectory);
    }
}
