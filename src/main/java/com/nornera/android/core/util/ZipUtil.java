package com.nornera.android.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtil
{

    private ZipUtil() {}

    /**
     * Extract files from a zip file
     *
     * @param zipInputStream InputStream with the zip file content
     * @param outDir         Output directory to save extracted files
     */
    public static void extractZip(InputStream zipInputStream, File outDir)
    {
        if (!outDir.exists())
        {
            outDir.mkdirs();
        }

        ZipInputStream zis = new ZipInputStream(zipInputStream);

        FileOutputStream fout = null;

        try
        {
            // The trailing separator stops a sibling directory such as "outX" from matching the
            // prefix "out".
            String outPath = outDir.getCanonicalPath() + File.separator;
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null)
            {
                File file = new File(outDir, ze.getName());
                // Skip entries that would be written outside the output directory
                if (!file.getCanonicalPath().startsWith(outPath))
                {
                    continue;
                }
                if (ze.isDirectory())
                {
                    file.mkdirs();
                }
                else
                {
                    // A zip need not hold entries for the folders of its files.
                    file.getParentFile().mkdirs();
                    fout = new FileOutputStream(file);
                    // Copied by hand: StreamHelper.copy closes its input, which would end the
                    // archive after the first file.
                    byte[] buffer = new byte[StreamHelper.DEFAULT_BUFFER_SIZE];
                    int n;
                    while ((n = zis.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, n);
                    }
                    fout.close();
                }
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                if (fout != null)
                {
                    fout.close();
                }
                zis.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    /**
     * Compress a file or a directory into a zip stream, writing the compressed stream in the
     * specified output stream
     *
     * @param file Path of a file or directory to compress
     * @param os   Stream where the compressed zip output will be printed
     */
    public static void compressToZip(File file, OutputStream os)
    {
        ZipOutputStream zos = new ZipOutputStream(os);
        try
        {
            if (file.isDirectory())
            {
                addFilesToZip(file.getName(), file, zos, null);
            }
            else
            {
                zos.putNextEntry(new ZipEntry(file.getName()));
                StreamHelper.copy(new FileInputStream(file), zos);
                zos.closeEntry();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                zos.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    /**
     * Add one or more files to a zip stream
     *
     * @param root  path that will prepend the file in the zip stream
     * @param file  Path of a file or directory to compress
     * @param zos   zip stream where files will be added
     */
    private static void addFilesToZip(String root, File file, ZipOutputStream zos, FileInputStream fis) throws IOException
    {
        File[] files = file.listFiles();
        for (File f : files)
        {
            if (f.isDirectory())
            {
                String dirName = root + File.separator + f.getName();
                zos.putNextEntry(new ZipEntry(dirName + File.separator));
                zos.closeEntry();
                addFilesToZip(dirName, f, zos, fis);
            }
            else
            {
                zos.putNextEntry(new ZipEntry(root + File.separator + f.getName()));
                fis = new FileInputStream(f);
                StreamHelper.copy(fis, zos);
                zos.closeEntry();
            }
        }
    }
}
