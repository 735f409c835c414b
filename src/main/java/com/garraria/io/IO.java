/*
 * Static helpers move text, bytes, bitmaps and serialized objects between the network, app assets,
 * the app's storage folders and memory. Network reads share one OkHttp client and first pass each
 * URL through the optional UrlReplacer hook. Storage paths are built by string concatenation from
 * AppInfo.getAppFolder() or the cache directory plus a folder name, so the folder helpers end in
 * "/" and callers append a file name. Nearly every method catches its own exceptions, prints or
 * logs them, and returns null, an empty or partial value, or nothing, so callers must check
 * results rather than expect exceptions.
 */
package com.garraria.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garraria.AppHolder;
import com.garraria.AppInfo;
import com.garraria.Logger;
import com.garraria.ThreadTransanction;

import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

import net.iharder.Base64;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Stateless utility class; the only shared state is the static HTTP client, the URL replacer hook
 * and the file namer.
 */
public class IO {
    /**
     * Strategy that maps a URL to a file name, used by FileNameFromUrl through file_namer.
     */
    public interface IFileNameGetter {
        String getFileName(String url);
    }

    public static final int IO_BUFFER_SIZE = 8192;

    /**
     * One client shared by every download method, so connection pooling spans all calls; connect
     * times out after 15 seconds, reads and writes after 30.
     */
    static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Optional hook that rewrites every URL before a request is built; when null, URLs are used
     * unchanged.
     */
    public static Function1<String, String> UrlReplacer = null;

    /**
     * Names cached downloads by the 40-character SHA-1 hex of the URL, falling back to the decimal
     * String.hashCode (possibly negative, e.g. "-12345") if SHA-1 cannot be computed.
     */
    static IFileNameGetter file_namer = new IFileNameGetter() {
        @Override
        public String getFileName(String s) {
            String res = "";
            try {
                res = makeSHA1Hash(s);
            } catch (Exception e) {
                res = "" + s.hashCode();
            }
            return res;
        }
    };

    /**
     * Rebuilds the URL through the multi-argument URI constructor, which quotes characters not
     * allowed in each component; on any parse failure the error is sent to Logger and the input
     * string is returned unchanged.
     */
    private static String convertUrl(String url) {
        String str_new = url;
        try{
            if(!new Regex("%[0-9A-F][0-9A-F]").matches(url))
            {
                URL pp = new URL(url);
                URI uri = new URI(
                        pp.getProtocol(),
                        pp.getUserInfo(),
                        pp.getHost(), pp.getPort(),
                        pp.getPath(), pp.getQuery(),
                        pp.getRef());
                URL u_new = uri.toURL();
                str_new = u_new.toString();
            }


        } catch(Exception e){
            Logger.send(e);
        }
        return str_new;
    }

    /**
     * Hashes the string's bytes in the platform default charset, so the same text can hash
     * differently where that charset differs.
     */
    public static String makeSHA1Hash(String input)
            throws NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.reset();
        byte[] buffer = input.getBytes();
        md.update(buffer);
        byte[] digest = md.digest();

        String hexStr = "";
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces a three-digit hex string so substring(1) keeps exactly two
            // digits with a leading zero: byte 0x0A gives 10 + 256 = 266, "10a", then "0a"; byte
            // 0xFF gives 511, "1ff", then "ff".
            hexStr +=  Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
        }

        return hexStr;
    }

    public interface IProgressCallback {
        void progress(int n);
    }

    public static String replaceUrl(@NotNull String url) {
        // The hook is read once into a local so a concurrent reassignment cannot slip in between
        // the null check and the call.
        Function1<String, String> replacer = UrlReplacer;
        return (replacer != null ? replacer.invoke(url) : url);
    }

    /**
     * Example: name "img" gives appFolder + "img/" + 40-char hash + "0"; the trailing "0" is part
     * of every such name, so lookups must use this method rather than the bare hash.
     */
    public static String FileNameFromUrl(String name, String url) {
        return AppInfo.getAppFolder() + name + "/" + file_namer.getFileName(url) + "0";
    }

    /**
     * Returns the response body as text without checking the status code, so an error page body
     * comes back as if it were content; any exception yields null.
     */
    public static String StringFromUrl(String url) {
        String temp = null;
        try {
            Request request =
                    new Request.Builder().url(replaceUrl(url)).
                            header("User-Agent", AppInfo.getUserAgent()).
                            header("Connection", "keep-alive").build();
            // OkHttp's string() reads the whole body into memory and closes it.
            temp = client.newCall(request).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Serializes the object and Base64-encodes the bytes; null gives "", while an object that is
     * not Serializable fails the cast and yields null. ObjectFromString reverses this.
     */
    public static String StringFromObject(Object obj) {
        java.lang.String string = null;
        try {
            if (obj != null) {
                string = Base64.encodeObject((Serializable)obj);
            } else {
                string = "";
            }
        } catch (Exception ignored) {
        }
        return string;
    }

    /**
     * Lines are joined with "\n" and no trailing newline is added, so "\r\n" endings in the asset
     * become "\n"; if reading fails partway, the lines read so far are returned.
     */
    public static String StringFromAsset(String name) {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream fis = AppHolder.get().getAssets().open(name);
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(fis));
            String sep = "";
            for(String line = br.readLine(); line != null; line = br.readLine()) {
                sb.append(sep).append(line);
                sep = "\n";
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * The name is appended directly after the folder's trailing "/", so it must be a bare file
     * name or a relative path; the full path is logged before reading.
     */
    public static String StringFromFile(String name, String url) {
        java.lang.String file_name_string = FileNameFromStore(name) + url;
        ThreadTransanction.AppLog.log(file_name_string);
        return StringFromFile(new File(file_name_string));
    }

    /**
     * Returns null both when the file is missing and when reading fails, so callers cannot tell
     * the two cases apart.
     */
    public static String StringFromFile(File file) {
        String temp = null;
        try {
            if (file.exists()) {
                temp = FileUtils.readFileToString(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Counterpart of StringFromFile(name, url); both resolve the same path for the same arguments.
     */
    public static void StringToFile(String name, String url, String s) {
        StringToFile(new File(FileNameFromStore(name) + url), s);
    }

    /**
     * Errors are printed and not thrown, so callers cannot tell whether the write succeeded.
     */
    public static void StringToFile(File file, String s) {
        try {
            try {
                // A file with no parent gives a NullPointerException here, which is swallowed so
                // the write is still attempted.
                file.getParentFile().mkdirs();
            } catch (Exception ignored) { }


            // FileWriter encodes with the platform default charset and replaces any existing
            // contents.
            FileWriter fileWriter = new FileWriter(file);

            try {
                fileWriter.write(s);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing in finally makes sure the writer is released even when write fails.
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole body into memory regardless of status code; null only when the request or
     * read throws.
     */
    public static byte[] BytesFromUrl(String url) {
        try {
            Request request =
                    new Request.Builder().url(replaceUrl(url)).
                            header("User-Agent", AppInfo.getUserAgent()).
                            header("Connection", "keep-alive").build();
            return client.newCall(request).execute().body().bytes();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] BytesFromFile(File file) {
        return BytesFromFile(file, false);
    }

    /**
     * Returns null for a missing file, the bytes read on success, and null if reading fails, since
     * bytes stays null until toByteArray completes.
     */
    public static byte[] BytesFromFile(File file, boolean zipped) {
        InputStream is = null;
        byte[] bytes = null;
        try {
            if (!file.exists()) {
                return null;
            }


            is = (InputStream)(new FileInputStream(file));
            // is is reassigned to the zip stream so the finally block closes the zip wrapper,
            // which also closes the file stream beneath it.
            if (zipped) {
                ZipInputStream zis = new ZipInputStream(is);
                is = zis;
                // only the first entry of the archive is read
                zis.getNextEntry();
                bytes = IOUtils.toByteArray(zis);
                zis.closeEntry();
            } else {
                bytes = IOUtils.toByteArray(is);
            }
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return bytes;
        } finally {
            if (is != null) {
                try {
                    IOUtils.closeQuietly(is);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    public static byte[] BytesFromAsset(String file_name) {
        return BytesFromAsset(file_name, false);
    }

    /**
     * Same flow as BytesFromFile, reading from the packaged assets; a missing asset throws on open
     * and yields null.
     */
    public static byte[] BytesFromAsset(String file_name, boolean zipped) {
        InputStream is = null;
        byte[] bytes = null;

        try {
            is = AppHolder.get().getAssets().open(file_name);
            if (zipped) {
                ZipInputStream zis = new ZipInputStream(is);
                is = zis;
                // only the first entry of the archive is read
                zis.getNextEntry();
                bytes = IOUtils.toByteArray(zis);
                zis.closeEntry();
            } else {
                bytes = IOUtils.toByteArray(is);
            }
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return bytes;
        } finally {
            if (is != null) {
                try {
                    IOUtils.closeQuietly(is);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * JPEG encodings here and in the JPG methods below use quality 75.
     */
    public static byte[] BytesJPEGFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, (OutputStream)baos);
        return baos.toByteArray();
    }

    /**
     * PNG is lossless and Android ignores the quality argument for it, so this gives the same
     * bytes as quality 100 in BitmapToPNGString.
     */
    public static byte[] BytesPNGFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, (OutputStream)baos);
        return baos.toByteArray();
    }

    public static String BitmapToJPGString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, (OutputStream)byteArrayOutputStream);
        // Base64 of the compressed JPEG bytes; the PNG variant below does the same with PNG bytes.
        return android.util.Base64.encodeToString(byteArrayOutputStream.toByteArray(), 2);
    }

    public static String BitmapToPNGString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, (OutputStream)byteArrayOutputStream);
        return android.util.Base64.encodeToString(byteArrayOutputStream.toByteArray(), 2);
    }

    /**
     * compress writes through an 8192-byte buffer; closing in finally flushes it, and the boolean
     * result of compress is not checked.
     */
    public static void BitmapToJPGFile(File file, Bitmap bitmap) {
        BufferedOutputStream bos = null;

        try {
            try {
                file.getParentFile().mkdirs();
            } catch (Exception ignored) {
            }


            bos = new BufferedOutputStream((OutputStream)(new FileOutputStream(file)), 8192);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, (OutputStream)bos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    IOUtils.closeQuietly((OutputStream)bos);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

    }

    /**
     * Same as BitmapToJPGFile but writes PNG and closes the stream with close() rather than
     * closeQuietly.
     */
    public static void BitmapToPNGFile(File file, Bitmap bitmap) {
        OutputStream bos = null;


        try {
            try {
                file.getParentFile().mkdirs();
            } catch (Exception ignored) {
            }


            bos = (OutputStream)(new BufferedOutputStream((OutputStream)(new FileOutputStream(file)), 8192));
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, (OutputStream)bos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    public static void BytesToFile(File file, byte[] bytes) {
        BytesToFile(file, bytes, false);
    }

    /**
     * When zipped, the file is a zip archive with one entry named after the target file, the
     * layout BytesFromFile(file, true) reads back.
     */
    public static void BytesToFile(File file, byte[] bytes, boolean zipped) {


        OutputStream fos = null;
        ZipOutputStream zos = null;
        InputStream in = null;

        try {
            // Creating parent folders first lets FileOutputStream open a path whose folders do not
            // yet exist.
            file.getParentFile().mkdirs();
        } catch (Exception ignored) {
        }

        try {
            try {
                // A null bytes array makes ByteArrayInputStream throw after the output file has
                // already been created, so it takes the failure path below and the file is
                // deleted.
                fos = (OutputStream)(new FileOutputStream(file));
                in = (InputStream)(new ByteArrayInputStream(bytes));
                if (!zipped) {
                    IOUtils.copy(in, fos);
                } else {
                    zos = new ZipOutputStream(fos);
                    ZipEntry ze = new ZipEntry(file.getName());
                    zos.putNextEntry(ze);
                    IOUtils.copy(in, (OutputStream)zos);
                    zos.closeEntry();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Only one stream is closed because closing the zip stream also closes fos beneath
                // it.
                if (zos != null) {
                    zos.close();
                } else if (fos != null) {
                    fos.close();
                }

                // a partly written file is removed
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception ignored) { }

                // in is closed only after the partial file is handled.
                if (in != null) in.close();
                return;
            }

            // closing the zip stream also finishes the archive
            if (zos != null) {
                zos.close();
            } else {
                fos.close();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Always ends with "/" so callers can append a file name directly.
     */
    public static String FileNameFromStore(String name) {
        return AppInfo.getAppFolder() + name + "/";
    }

    /**
     * Same layout as FileNameFromStore but rooted at the app cache directory.
     */
    public static String FileNameFromInternalStore(String name) {
        return AppHolder.get().getCacheDir().getPath() + "/" + name + "/";
    }

    public static File FileFromStore(String name) {
        return new File(AppInfo.getAppFolder() + name);
    }

    public static void RemoveFile(String name, String filename) {
        try {
            new File(FileNameFromStore(name) + filename).delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * listFiles returns null when the folder does not exist or is not a directory, so callers must
     * check for null.
     */
    public static File[] FilesFromStore(String name) {
        try {
            return FileFromStore(name).listFiles();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * A first bounds-only decode reads the size without allocating pixels; the image is then
     * decoded at half resolution when both sides are large.
     */
    public static Bitmap BitmapFromUrl(String url) {
        try {
            byte[] buf = IO.BytesFromUrl(url);
            if (buf != null) {
                BitmapFactory.Options sizes = new BitmapFactory.Options();
                sizes.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(buf, 0, buf.length, sizes);
                int width = sizes.outWidth;
                int height = sizes.outHeight;
                int inSampleSize = 1;
                // Example: 2000x1000 passes the first test (2000 > 1800, 1000 > 900) and gets
                // inSampleSize 2; 1900x800 fails both tests and decodes at full size.
                if (width > 1800 && height > 900 || height > 1800 && width > 900) {
                    height /= 2;
                    width /= 2;
                    inSampleSize = 2;
                }

                // The options object from AppInfo is modified here: its inSampleSize is set before
                // the real decode.
                BitmapFactory.Options opts = AppInfo.getOptions();
                opts.inSampleSize = inSampleSize;
                return BitmapFactory.decodeByteArray(buf, 0, buf.length, opts);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return (Bitmap)null;
    }

    /**
     * A missing asset gives null bytes, and the resulting NullPointerException is caught so the
     * method returns null.
     */
    public static Bitmap BitmapFromAsset(String name) {
        byte[] buf = IO.BytesFromAsset(name, false);

        try {
            BitmapFactory.Options opts = AppInfo.getOptions();
            return BitmapFactory.decodeByteArray(buf, 0, buf.length, opts);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return (Bitmap)null;
    }

    public static Bitmap BitmapFromFile(File file) {
        try {
            return BitmapFactory.decodeFile(file.getPath(), AppInfo.getOptions());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static Bitmap BitmapFromInputStream(InputStream stream) {
        try {
            return BitmapFactory.decodeStream(stream, null, AppInfo.getOptions());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The file goes to the hashed path from FileNameFromUrl; the folder made below is the same
     * directory that path lives in.
     */
    public static File FileFromUrl(String folder, String url) {
        File output = new File(FileNameFromUrl(folder, url));
        BufferedOutputStream output_stream = (BufferedOutputStream)null;
        BufferedInputStream input_stream = (BufferedInputStream)null;

        byte[] data;

        try {
            Request request_file =
                    new Request.Builder().url(replaceUrl(url)).
                            header("User-Agent", AppInfo.getUserAgent()).
                            header("Connection", "keep-alive").build();
            Response response = client.newCall(request_file).execute();
            // A non-2xx response returns null before any file is created.
            if (!response.isSuccessful()) {
                response.close();
                return (File)null;
            }
            (new File(AppInfo.getAppFolder() + folder)).mkdirs();
            output.createNewFile();
            InputStream inputStream = response.body().byteStream();
            // contentLength is -1 when the server does not send a length, and then the size check
            // below is skipped.
            long file_size = response.body().contentLength();
            data = new byte[8192];

            input_stream = new BufferedInputStream(inputStream);
            output_stream = new BufferedOutputStream((OutputStream)(new FileOutputStream(output)));

            // Copies in 8192-byte chunks until read returns -1 at end of stream.
            for(int count = -1; (count = input_stream.read(data, 0, 8192)) >= 0; count = -1) {
                output_stream.write(data, 0, count);
            }

            input_stream.close();
            output_stream.close();
            // an incomplete download is reported as a failure
            if (file_size != -1 && file_size != output.length()) {
                return (File)null;
            }
        } catch (Exception e) {
            // On any failure both streams are closed and the partial file is deleted before
            // returning null.
            if (input_stream != (BufferedInputStream)null) {
                try {
                    input_stream.close();
                } catch (Exception ignored) {
                }

            }

            if (output_stream != (BufferedOutputStream)null) {
                try {
                    output_stream.close();
                } catch (Exception ignored) {
                }

            }

            try {
                output.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            e.printStackTrace();
            return (File)null;
        }

        return output;
    }

    /**
     * Downloads into the given file instead of a hashed store path; same null-on-failure contract
     * as the folder variant.
     */
    public static File FileFromUrl(File output, String url) {
        InputStream input_stream = (InputStream)null;
        FileOutputStream output_stream = (FileOutputStream)null;

        try {
            Request request_file =
                    new Request.Builder().url(replaceUrl(url)).
                            header("User-Agent", AppInfo.getUserAgent()).
                            header("Connection", "keep-alive").build();
            output.getParentFile().mkdirs();
            Response response = client.newCall(request_file).execute();
            if (response == null) {
                return (File)null;
            }

            ResponseBody body = response.body();
            if (body == null || !response.isSuccessful()) {
                if (body != null) {
                    body.close();
                }
                return (File)null;
            }

            input_stream = body.byteStream();
            output_stream = new FileOutputStream(output);
            // Commons IO copy returns -1 for more than Integer.MAX_VALUE bytes, so such a download
            // fails the size check and returns null.
            int copied = IOUtils.copy(input_stream, output_stream);
            IOUtils.closeQuietly(input_stream);
            IOUtils.closeQuietly(output_stream);
            // an incomplete copy is reported as a failure
            if (copied != output.length()) {
                return (File)null;
            }
        } catch (Exception e) {
            try {
                output.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            e.printStackTrace();
            return (File)null;
        } finally {
            // Streams may already be closed above; closeQuietly ignores the second close.
            IOUtils.closeQuietly(input_stream);
            IOUtils.closeQuietly(output_stream);
        }

        return output;
    }

    /**
     * The url argument is appended as a file name under the cache folder, not hashed.
     */
    public static File FileFromInternalStoreAndName(String name, String url) {
        return new File(FileNameFromInternalStore(name) + url);
    }

    public static File FileFromStoreAndName(String name, String url) {
        return new File(FileNameFromStore(name) + url);
    }

    /**
     * Empty string, null input, bad Base64 or a failed deserialization all yield null.
     */
    public static Object ObjectFromString(String str) {
        java.lang.Object result = null;

        try {
            if (!str.equals("")) {
                Object value = Base64.decodeToObject(str);
                return value;
            }
        } catch (Exception ex) {
        }

        return result;
    }

}
