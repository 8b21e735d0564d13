/*
 * Encrypts or decrypts one file in the background by copying it through a password XOR into a
 * sibling file that gains or loses the .ralsavo suffix, then deleting the source. processFile
 * picks the plain-file or storage-framework branch, and both branches share copyWithXor for the
 * copy. Every report goes through publishProgress as a triple of number, ItemFile or null, and
 * CryptState ordinal, which onProgressUpdate unpacks on the UI thread for the listener. During the
 * copy the number is a percent; at the end it is 0 with the new file on success, or -1 on failure.
 */
package com.ralsavo.sd3prj.security.g;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.item.ItemFile;

import androidx.documentfile.provider.DocumentFile;

import timber.log.Timber;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Arrays;

public class FileCryptTask
    extends AsyncTask<Void, Object, Void> {

  private CryptProgressListener listener;
  private ItemFile file;
  private String password;
  private CryptMode mode;

  public FileCryptTask(ItemFile file, String password, CryptMode mode, CryptProgressListener listener) {
    this.file = file;
    this.password = password;
    this.mode = mode;
    this.listener = listener;
  }

  @Override
  protected Void doInBackground(Void... voids) {
    // An empty or null password fails at once with no file and no copy attempt.
    if (!TextUtils.isEmpty(password)) {
      processFile();
    } else {
      publishProgress(-1, null, CryptProgressListener.CryptState.STATE_FAILED.ordinal());
    }

    return null;
  }

  @Override
  protected void onProgressUpdate(Object... values) {
    super.onProgressUpdate(values);
    // Values arrive in the order publishProgress sends them: number, file or null, then the state
    // ordinal, which is mapped back through CryptState.values().
    int result = (int) values[0];
    ItemFile file = null;
    if (values[1] != null) {
      file = (ItemFile) values[1];
    }
    CryptProgressListener.CryptState cryptState = CryptProgressListener.CryptState.values()[(int) values[2]];

    if (listener != null) {
      listener.onCryptProgress(result, file, cryptState);
    }
  }

  private void processFile() {
    boolean isSuccess = false;
    ItemFile handledFile = null;

    try {
      if (file.getFileType() == ItemFile.FileType.TYPE_FILE) {
        File rawFile = new File(file.getPath());
        File handleFile;

        if (mode == CryptMode.MODE_ENCRYPT) {
          handleFile = new File(file.getPath() + ".ralsavo");
        } else {
          // Decryption drops the last eight characters, which is the suffix length, so the path
          // must end with .ralsavo; for example "/a/b.jpg.ralsavo" becomes "/a/b.jpg".
          handleFile = new File(file.getPath().substring(0, file.getPath().length() - ".ralsavo".length()));
        }

        // An existing target is never overwritten; the task fails and leaves the source untouched.
        if (!handleFile.exists()) {
          if (handleFile.createNewFile()) {
            boolean copied;
            try (FileInputStream inputStream = new FileInputStream(rawFile);
                 FileOutputStream outputStream = new FileOutputStream(handleFile)) {
              copied = copyWithXor(inputStream, outputStream);
            }

            // The source is deleted only after a full, uncancelled copy with a matching header;
            // otherwise the written target is removed so the source remains the only copy.
            isSuccess = copied && rawFile.delete();
            if (isSuccess) {
              handledFile = new ItemFile(handleFile.getPath(), handleFile.getName(),
                  ItemFile.FileType.TYPE_FILE, mode == CryptMode.MODE_ENCRYPT);
            } else {
              Timber.e("Error: Delete handle file = %b", handleFile.delete());
            }
          } else {
            isSuccess = false;
            Timber.e("Error: Create file failed");
          }
        } else {
          isSuccess = false;
          Timber.e("Error: File had already existed");
        }
      } else if (file.getFileType() == ItemFile.FileType.TYPE_DOCUMENT_FILE) {
        Context context = LCApplication.getInstance().getAppContext();
        DocumentFile rawFile = DocumentFile.fromSingleUri(context, Uri.parse(file.getPath()));
        if (rawFile != null) {
          String fileName = rawFile.getName();

          // fromTreeUri on the file's URI gives the tree root, so the loop below has to walk down
          // from there to the file's folder.
          DocumentFile parentFile = DocumentFile.fromTreeUri(context, rawFile.getUri());

          // Text after the last colon of the decoded URI is the path relative to that root; for
          // example "primary:Docs/a/b.txt" splits into Docs, a and b.txt, and the loop visits Docs
          // then a, skipping the final name.
          String path = URLDecoder.decode(file.getPath(), "utf-8");
          int lastColonPos = path.lastIndexOf(":");
          path = path.substring(lastColonPos + 1);
          String[] folderStructures = path.split("/");
          for (int i = 0; i < folderStructures.length - 1; i++) {
            if (parentFile != null) {
              parentFile = parentFile.findFile(folderStructures[i]);
            }
          }

          if (parentFile != null && !TextUtils.isEmpty(fileName)) {
            String handleFileName;
            if (mode == CryptMode.MODE_ENCRYPT) {
              handleFileName = fileName + ".ralsavo";
            } else {
              // The decrypted name ends at the first occurrence of the suffix, so "b.txt.ralsavo"
              // becomes "b.txt".
              handleFileName = fileName.substring(0, fileName.indexOf(".ralsavo"));
            }

            if (parentFile.findFile(handleFileName) == null) {
              DocumentFile handleFile = parentFile.createFile("", handleFileName);
              if (handleFile != null) {
                boolean copied;
                try (InputStream inputStream = context.getContentResolver().openInputStream(rawFile.getUri());
                     OutputStream outputStream = context.getContentResolver().openOutputStream(handleFile.getUri())) {
                  copied = copyWithXor(inputStream, outputStream);
                }

                isSuccess = copied && rawFile.delete();
                if (isSuccess) {
                  handledFile = new ItemFile(handleFile.getUri().toString(), handleFile.getName(),
                      ItemFile.FileType.TYPE_FILE, mode == CryptMode.MODE_ENCRYPT);
                } else {
                  Timber.e("Error: Delete handle file = %b", handleFile.delete());
                }
              } else {
                isSuccess = false;
                Timber.e("Error: Create file failed");
              }
            } else {
              isSuccess = false;
              Timber.e("Error: File had already existed");
            }
          } else {
            isSuccess = false;
            Timber.e("Error: Can't get parent file");
          }
        } else {
          isSuccess = false;
          Timber.e("Error: File is null");
        }
      } else {
        isSuccess = false;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (isSuccess) {
      publishProgress(0, handledFile, CryptProgressListener.CryptState.STATE_SUCCESS.ordinal());
    } else {
      publishProgress(-1, handledFile, CryptProgressListener.CryptState.STATE_FAILED.ordinal());
    }
  }

  // Encrypted files start with the magic "RalsaVo" followed by the password bytes;
  // the content is XOR-ed with the password. Returns false when the header does not
  // match or the task was cancelled.
  private boolean copyWithXor(InputStream inputStream, OutputStream outputStream) throws IOException {
    int total;
    byte[] passwordByte = password.getBytes();
    byte[] flag = "RalsaVo".getBytes();
    // The header is written on encryption and checked on decryption, so decrypting with a
    // different password stops before any content is written.
    if (mode == CryptMode.MODE_ENCRYPT) {
      outputStream.write(flag);
      outputStream.write(passwordByte);
    } else {
      byte[] bytes = new byte[flag.length];
      int size = inputStream.read(bytes);
      if (size != flag.length || !Arrays.equals(bytes, flag)) {
        outputStream.close();
        inputStream.close();
        return false;
      }

      bytes = new byte[passwordByte.length];
      size = inputStream.read(bytes);
      if (size != passwordByte.length || !Arrays.equals(bytes, passwordByte)) {
        outputStream.close();
        inputStream.close();
        return false;
      }
    }

    // total is the byte count the stream reports as available after the header, and it is the base
    // of the percent; for example, 8192 bytes read of 20000 gives 40.
    total = inputStream.available();
    int size;
    byte[] bytes = new byte[4096];
    int getByteNum = 0;
    while ((size = inputStream.read(bytes)) > 0 && !isCancelled()) {
      int offset = 0;
      // The key index restarts at 0 for each buffer, so byte k of a buffer uses key byte k mod key
      // length; with a 3-byte key, bytes 0 to 3 use key bytes 0, 1, 2, 0. XOR undoes itself, so
      // the same loop decrypts. The whole buffer is XOR-ed, but only the first size bytes are
      // written.
      for (int i = 0; i < bytes.length; i++) {
        if (offset == passwordByte.length) {
          offset = 0;
        }
        bytes[i] ^= passwordByte[offset];
        offset++;
      }

      getByteNum += size;
      outputStream.write(bytes, 0, size);
      publishProgress((int) (((double) getByteNum / (double) total) * 100.0), null, CryptProgressListener.CryptState.STATE_ONGOING.ordinal());
    }
    outputStream.flush();
    outputStream.close();
    inputStream.close();
    // A cancel during the copy returns false, which makes processFile delete the target and keep
    // the source.
    return !isCancelled();
  }

  /**
   * Encrypt writes the header and adds the suffix; decrypt checks the header and strips the
   * suffix.
   */
  public enum CryptMode {
    MODE_ENCRYPT,
    MODE_DECRYPT;
  }
}
