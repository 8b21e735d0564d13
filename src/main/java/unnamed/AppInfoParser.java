/*
 * Builds a ScanRecord for one scan target, which can be an installed package's PackageInfo, a File
 * or a DocFile. It runs as a suspendable task: invoke clones the task with a new completion and
 * then calls invokeSuspend. Each branch first checks the holder's cacheStore records by path or
 * URI string and returns the cached record when its size and last-modified time still match.
 * Otherwise it hashes the whole file and its classes.dex and reads the package name, version and
 * first signing certificate. A new record goes to cacheStore.add only when name, location and file
 * hash are non-empty.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AppInfoParser extends ContinuationBase implements SuspendFunction2 {
   /**
    * Object to scan; only PackageInfo, File and DocFile can produce a record, and any other type
    * yields null.
    */
   public final Object target;
   /**
    * Supplies cacheStore, whose records map serves as the lookup cache and whose add receives each
    * new record.
    */
   public final ScanEngine holder;
   /**
    * Source of the package manager, content resolver and cache directory used while parsing.
    */
   public final Context context;

   public AppInfoParser(Object target, ScanEngine holder, Context context, Resumable completion) {
      super(2, completion);
      this.target = target;
      this.holder = holder;
      this.context = context;
   }

   @Override
   public final Resumable create(Object value, Resumable completion) {
      ScanEngine holder = this.holder;
      Context context = this.context;
      // Each call gets a fresh parser sharing target, holder and context, so the value argument is
      // ignored.
      AppInfoParser appInfoParser = new AppInfoParser(this.target, holder, context, completion);
      return appInfoParser;
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      // Starts the body at once with VoidResult.INSTANCE as the incoming result; p1 is cast to
      // TaskScope but otherwise unused.
      return ((AppInfoParser)this.create((TaskScope)p1, (Resumable)p2)).invokeSuspend(VoidResult.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      try {
         StreamUtils cacheStore = this.holder.cacheStore;
         ResultHelper.throwIfFailure($result);
         Object target = this.target;
         Context context = this.context;
         // Stays null unless a branch completes a record, so every incomplete or unreadable target
         // returns null.
         ScanRecord result = null;
         if (target instanceof PackageInfo) {
            PackageInfo info = (PackageInfo)target;
            RecordCache cache = (RecordCache)cacheStore.records;
            // publicSourceDir is the APK on disk; its name, absolute path, size and mtime feed
            // both the cache check and the record.
            File file = new File(info.applicationInfo.publicSourceDir);
            SourceKind kind = SourceKind.PACKAGE_INFO;
            String name = file.getName();
            String packageName = info.packageName;
            String versionName = info.versionName;
            String path = file.getAbsolutePath();
            long fileSize = file.length();
            long timestamp = file.lastModified();
            // A cached record is reused only for the same path, length and lastModified; one
            // stored at 5,000,000 bytes stops matching once the APK is replaced with a file of
            // another size or time, which forces a rehash.
            if (cache.containsKey(path)) {
               ScanRecord cached = (ScanRecord)cache.get(path);
               if (cached != null && cached.size == fileSize && cached.lastModified == timestamp) {
                  return cached;
               }
            }

            // Both hashes are recomputed from the path; a null dexHash still allows a record,
            // while an empty fileHash blocks it.
            String fileHash = HashUtils.fileHash(new File(path));
            String dexHash = HashUtils.dexHash(new File(path));
            PackageManager pm = context.getPackageManager();
            String appLabel;
            String installer;
            String certHash;
            // Without a PackageManager, label, installer and certificate stay null, but the record
            // can still be built from the hashes.
            if (pm != null) {
               appLabel = pm.getApplicationLabel(info.applicationInfo).toString();
               installer = pm.getInstallerPackageName(packageName);
               // When the platform reports no installer, system apps get "System" and all others
               // "Other", so installed records never keep an empty installer while pm exists.
               if (TextUtils.isEmpty(installer)) {
                  // flag 1 is ApplicationInfo.FLAG_SYSTEM
                  if ((info.applicationInfo.flags & 1) == 1) {
                     installer = "System";
                  } else {
                     installer = "Other";
                  }
               }

               try {
                  // 64 is PackageManager.GET_SIGNATURES
                  Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, 64).signatures;
                  if (signatures != null && signatures.length != 0) {
                     // Only the first signature is hashed, so an app with several signers is
                     // identified by that one alone.
                     certHash = HashUtils.bytesHash(signatures[0].toByteArray());
                  } else {
                     certHash = null;
                  }
               } catch (Exception e) {
                  // Lookup failures only clear certHash and are logged; the record is still built.
                  if (e instanceof FileNotFoundException) {
                     Log.e("LIONIC_SDK", "Parsing failed: " + path + " is not found.");
                  } else {
                     Log.e("LIONIC_SDK", "Parsing failed: " + e.getMessage());
                  }
                  certHash = null;
               }
            } else {
               appLabel = null;
               installer = null;
               certHash = null;
            }

            // A record needs a non-empty name, path and file hash; package name, label, version,
            // dex hash and certificate may all be null.
            if (name != null && name.length() != 0 && path != null && path.length() != 0 && fileHash != null && fileHash.length() != 0) {
               result = new ScanRecord(kind, name, packageName, appLabel, versionName, path, installer, fileHash, dexHash, certHash, fileSize, timestamp);
               cacheStore.add(result);
            } else {
               Log.e("LIONIC_SDK", String.format("Parsing incompletely: %s.", Arrays.copyOf(new Object[]{path}, 1)));
            }
         } else if (target instanceof File) {
            File file = (File)target;
            RecordCache cache = (RecordCache)cacheStore.records;
            // Missing or unreadable files fall through and return null without any log line.
            if (file.exists() && file.canRead()) {
               SourceKind kind = SourceKind.FILE;
               String name = file.getName();
               String path = file.getAbsolutePath();
               long fileSize = file.length();
               long timestamp = file.lastModified();
               if (cache.containsKey(path)) {
                  ScanRecord cached = (ScanRecord)cache.get(path);
                  if (cached != null && cached.size == fileSize && cached.lastModified == timestamp) {
                     return cached;
                  }
               }

               String fileHash = HashUtils.fileHash(new File(path));
               String dexHash = HashUtils.dexHash(new File(path));
               PackageManager pm = context.getPackageManager();
               String packageName = null;
               String appLabel = null;
               String versionName = null;
               String certHash = null;
               PackageInfo archiveInfo;
               // getPackageArchiveInfo returns null for a file it cannot parse as a package,
               // leaving package name, version and label null.
               if (pm != null && (archiveInfo = pm.getPackageArchiveInfo(path, 64)) != null) {
                  try {
                     packageName = archiveInfo.packageName;
                     versionName = archiveInfo.versionName;
                     Signature[] signatures = archiveInfo.signatures;
                     if (signatures != null && signatures.length != 0) {
                        certHash = HashUtils.bytesHash(signatures[0].toByteArray());
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                     Log.e("LIONIC_SDK", "Parsing failed: " + VoidResult.INSTANCE);
                  }
                  // an archive has no label of its own, so the package name stands in for it
                  appLabel = packageName;
               }

               // When the package manager supplied no signature, the certificate is taken from the
               // JAR signature of AndroidManifest.xml instead.
               if (TextUtils.isEmpty(certHash)) {
                  try (JarFile jarFile = new JarFile(file)) {
                     JarEntry jarEntry = (JarEntry)jarFile.getEntry("AndroidManifest.xml");
                     byte[] readBuffer = new byte[4096];
                     InputStream input = jarFile.getInputStream(jarEntry);
                     // the entry's certificates are only available after it has been read to the end
                     while (input.read(readBuffer) > 0) {
                     }

                     input.close();
                     Certificate[] certs = jarEntry.getCertificates();
                     if (certs != null) {
                        // Only the first certificate of the manifest entry is hashed.
                        certHash = HashUtils.bytesHash(certs[0].getEncoded());
                     }
                  } catch (FileNotFoundException e) {
                     Log.e("LIONIC_SDK", "Parsing failed: " + path + " is not found.");
                  } catch (Exception e) {
                     Log.e("LIONIC_SDK", "Parsing failed: " + e.getMessage());
                  }
               }

               if (name != null && name.length() != 0 && path != null && path.length() != 0 && fileHash != null && fileHash.length() != 0) {
                  // File records always carry "Download" as installer, whatever their origin.
                  result = new ScanRecord(kind, name, packageName, appLabel, versionName, path, "Download", fileHash, dexHash, certHash, fileSize, timestamp);
                  cacheStore.add(result);
               } else {
                  Log.e("LIONIC_SDK", String.format("Parsing incompletely: %s.", Arrays.copyOf(new Object[]{path}, 1)));
               }
            }
         } else {
            // Unsupported target types return null immediately.
            if (!(target instanceof DocFile)) {
               return null;
            }

            DocFile document = (DocFile)target;
            RecordCache cache = (RecordCache)cacheStore.records;
            // Nonexistent or unreadable documents return null without logging.
            if (document.exists() && document.canRead()) {
               SourceKind kind = SourceKind.DOCUMENT_FILE;
               String name = document.getName();
               String uriString = document.getUri().toString();
               long fileSize;
               // Both switch arms run the same query, so type does not change the result; 0L is
               // passed as the default.
               switch (document.type) {
                  case 0:
                     fileSize = DocumentsQuery.queryLong(document.context, document.uri, "_size", 0L);
                     break;
                  default:
                     fileSize = DocumentsQuery.queryLong(document.context, document.uri, "_size", 0L);
               }

               long timestamp;
               switch (document.type) {
                  case 0:
                     timestamp = DocumentsQuery.queryLong(document.context, document.uri, "last_modified", 0L);
                     break;
                  default:
                     timestamp = DocumentsQuery.queryLong(document.context, document.uri, "last_modified", 0L);
               }

               // Documents are cached by URI string; when size and time both come back as 0, any
               // cached record also holding 0 and 0 is reused.
               if (cache.containsKey(uriString)) {
                  ScanRecord cached = (ScanRecord)cache.get(uriString);
                  if (cached != null && cached.size == fileSize && cached.lastModified == timestamp) {
                     return cached;
                  }
               }

               // The URI is parsed into a fresh DocFile before hashing; if that one cannot be
               // read, fileHash stays null and no record is built.
               DocFile apkDirFile = DocFile.fromUri(context, Uri.parse(uriString));
               Uri apkUri = apkDirFile.uri;
               String fileHash;
               if (apkDirFile.exists() && apkDirFile.canRead()) {
                  try {
                     fileHash = HashUtils.streamHash(context.getContentResolver().openInputStream(apkUri));
                  } catch (FileNotFoundException e) {
                     Log.e("LIONIC_SDK", String.format("Get Sha1 failed: %s is not found.", Arrays.copyOf(new Object[]{apkUri.toString()}, 1)));
                     fileHash = null;
                  }
               } else {
                  fileHash = null;
               }

               // The dex pass parses the URI again and opens its own stream, separate from the one
               // consumed for fileHash.
               DocFile dexDirFile = DocFile.fromUri(context, Uri.parse(uriString));
               Uri dexUri = dexDirFile.uri;
               String dexHash = null;
               if (dexDirFile.exists() && dexDirFile.canRead()) {
                  ContentResolver resolver = context.getContentResolver();
                  ZipInputStream zipStream = null;

                  try {
                     zipStream = new ZipInputStream(resolver.openInputStream(dexUri));
                     ZipEntry entry;
                     // Entries are skipped until StringExt.matches accepts the name against
                     // "classes.dex", so streamHash reads only that entry's bytes.
                     do {
                        entry = zipStream.getNextEntry();
                     } while (!StringExt.matches(entry.getName(), "classes.dex"));

                     dexHash = HashUtils.streamHash(zipStream);
                  } catch (Exception e) {
                     Log.e("LIONIC_SDK", String.format("Get Dex Sha1 failed: %s.", Arrays.copyOf(new Object[]{dexUri.toString()}, 1)));
                  } finally {
                     if (zipStream != null) {
                        try {
                           zipStream.close();
                        } catch (IOException e) {
                           e.printStackTrace();
                        }
                     }
                  }
               }

               ParcelFileDescriptor descriptor = null;
               String packageName = null;
               String versionName = null;
               String certHash = null;

               try {
                  // openFileDescriptor may return null, in which case no package data is read but
                  // the record can still be built.
                  descriptor = context.getContentResolver().openFileDescriptor(document.getUri(), "r");
                  if (descriptor != null) {
                     // The descriptor must stay open while the package manager parses the
                     // /proc/self/fd path, which is why it is closed only in finally.
                     int fd = descriptor.getFd();
                     PackageManager pm = context.getPackageManager();
                     if (pm != null) {
                        // let the package manager read the document through the open descriptor
                        PackageInfo archiveInfo = pm.getPackageArchiveInfo("/proc/self/fd/" + fd, 64);
                        if (archiveInfo == null) {
                           // otherwise copy the document into the cache and parse the copy
                           File tempFile = new File(context.getCacheDir(), "Temp.apk");
                           try (FileOutputStream output = new FileOutputStream(tempFile);
                                InputStream input = context.getContentResolver().openInputStream(document.getUri())) {
                              if (input != null) {
                                 StreamUtils.copy(input, output);
                                 if (tempFile.exists()) {
                                    // The copy is parsed only if it exists afterwards; a null input
                                    // stream leaves archiveInfo null.
                                    archiveInfo = pm.getPackageArchiveInfo(tempFile.getAbsolutePath(), 64);
                                 }
                              }
                           }
                        }

                        if (archiveInfo != null) {
                           packageName = archiveInfo.packageName;
                           versionName = archiveInfo.versionName;
                           Signature[] signatures = archiveInfo.signatures;
                           if (signatures != null && signatures.length != 0) {
                              certHash = HashUtils.bytesHash(signatures[0].toByteArray());
                           }
                        }
                     }
                  }
               } catch (FileNotFoundException e) {
                  Log.e("LIONIC_SDK", "Parsing failed: " + uriString + " is not found.");
               } catch (Exception e) {
                  Log.e("LIONIC_SDK", "Parsing failed: " + e.getMessage());
               } finally {
                  if (descriptor != null) {
                     descriptor.close();
                  }
               }

               // an archive has no label of its own, so the package name stands in for it
               String appLabel = packageName;

               // The content URI string is stored as the record's location where the other
               // branches store a file path.
               if (name != null && name.length() != 0 && uriString.length() > 0 && fileHash != null && fileHash.length() != 0) {
                  result = new ScanRecord(kind, name, packageName, appLabel, versionName, uriString, "Download", fileHash, dexHash, certHash, fileSize, timestamp);
                  cacheStore.add(result);
               } else {
                  Log.e("LIONIC_SDK", String.format("Parsing incompletely: %s.", Arrays.copyOf(new Object[]{uriString}, 1)));
               }
            }
         }

         return result;
      } catch (Throwable thrown) {
         // Every throwable, checked or not, leaves invokeSuspend unchanged.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable unchanged, checked ones included, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so nothing is checked at runtime; the RuntimeException return
      // type only lets callers write throw sneakyThrow(...).
      throw (T)thrown;
   }
}
