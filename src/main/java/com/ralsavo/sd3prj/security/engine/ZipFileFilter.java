/*
 * FileFilter for the storage walk. It accepts every directory so the recursion continues, and
 * accepts a regular file only when its first four bytes equal zipSign. Files shorter than four
 * bytes, or that fail to open or read, are rejected, and any stream that was opened is closed.
 */
package com.ralsavo.sd3prj.security.engine;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

class ZipFileFilter implements FileFilter
{
    final ScanTask scanTask;

    ZipFileFilter(ScanTask scanTask)
    {
        this.scanTask = scanTask;
    }
    @Override
    public boolean accept(File file)
    {
        if (file.isDirectory())
        {
            return true;
        }
        else
        {
            FileInputStream fileInputStream = null;
            try
            {
                fileInputStream = new FileInputStream(file);
                byte[] buffer = new byte[4];
                byte[] zipSign = { 80, 75, 3, 4 };
                // A short first read rejects the file before any comparison.
                if (fileInputStream.read(buffer) != buffer.length)
                {
                    return false;
                }
                return Arrays.equals(buffer, zipSign);
            }
            catch (IOException e)
            {
                return false;
            }
            finally
            {
                if (fileInputStream != null)
                {
                    try
                    {
                        fileInputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
