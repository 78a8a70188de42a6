/*
 * Static helpers for device I/O and networking. One creates a MediaStore entry for an MPEG
 * transport-stream file in the shared Documents folder and opens it for writing. One works out the
 * device's private IPv4 address from Wi-Fi info, falling back to an ARC system property. The
 * others build a language-specific trial video URL and read an HTTP response body as text. The
 * only shared state is ipAddress, filled on the first getWifiIpAddress call and returned by every
 * later one.
 */
package analytics2;

import logging.DebugLog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Locale;

public final class DeviceUtil {
    // Cached IP address of this device
    public static String ipAddress;
    /**
     * Inserts a row into the primary external volume's Files collection with the given display
     * name, the "video/MP2T" type and the Documents relative path, then opens it in "w" mode.
     * Returns null when the insert gives no Uri or opening throws FileNotFoundException; otherwise
     * the caller owns the stream and must close it.
     */
    public static FileOutputStream openVideoFileOutput(Context context, String fileName) {
        Uri videoCollection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        FileOutputStream fileOutputStream = null;
        String directory = Environment.DIRECTORY_DOCUMENTS;
        ContentValues details = new ContentValues();
        details.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        details.put(MediaStore.MediaColumns.MIME_TYPE, "video/MP2T");
        details.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);

        ContentResolver resolver = context.getContentResolver();
        try {
            Uri item = resolver.insert(videoCollection, details);

            if (null == item) {
                    Log.w("Util", "uri null");
            } else {
                    final String openMode = "w";
                    // The cast needs the resolver to return a FileOutputStream; any other
                    // OutputStream type fails with ClassCastException, which the catch does not
                    // cover.
                    fileOutputStream = (FileOutputStream) resolver.openOutputStream(item, openMode);
                    Log.d("Util", "file outputStream " + fileName + " open is" + (fileOutputStream == null ? " fail" : " success"));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fileOutputStream;
    }

    /**
     * Runs getprop for the ARC host-address property, joins every output line with no separator
     * and trims the result; an IOException from starting or reading goes to the caller.
     */
    public static String getPropIpAddress() throws IOException {
        Process process = new ProcessBuilder().command("/system/bin/getprop", "arc.net.ipv4.host_address").start();
        InputStream inputStream = process.getInputStream();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
            stringBuilder.append(line);
        }
        return stringBuilder.toString().trim();
    }
    public static String getWifiIpAddress(Context context) {

        if (ipAddress == null) {
            final String TAG = "Util";
            boolean ipError = false;
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String wifiName = wifiInfo.getSSID();
            int curIpInteger = wifiInfo.getIpAddress();
            final int firstByte = 0xff & curIpInteger;

            ipAddress = String.format(Locale.ENGLISH,
                    "%d.%d.%d.%d",
                    firstByte, 0xff & (curIpInteger >> 8),
                    0xff & (curIpInteger >> 16), (curIpInteger >> 24) & 0xff);

            DebugLog.log(new StringBuilder("wifiName=").append(wifiName).append(", curIpAddress="), ipAddress, TAG);

            if (firstByte != 10) {
                if ( // 172.16.0.0/12
                        (firstByte != 172 || (curIpInteger >> 8 & 0xff)<16 || (curIpInteger >> 8 & 0xff)>=32)
                                &&

                                (firstByte != 192 || (curIpInteger >> 8 & 0xff) != 168)) { // 192.168.0.0/16

                    ipError = true;

                    Logger2.log(TAG, "first part of ip = " + firstByte + ", sec Part =" + (curIpInteger >> 8 & 0xff));
                }
            }
            /*
             * If the address is not a private LAN address, the device may be a Chromebook;
             * read the host address from the ARC system property instead.
             */
            if (ipError){
                Logger2.log(TAG, "maybe a chromebook");
                // Any failure here is swallowed and the Wi-Fi address stays cached. The ARC value
                // replaces it only when that value is itself private.
                try {
                    String arcIp = getPropIpAddress();
                    if (null == arcIp) {
                        return ipAddress;
                    }
                    if (arcIp.startsWith("192.168") || arcIp.startsWith("10.")) {
                        ipAddress = arcIp;
                    } else if (arcIp.startsWith("172.") && arcIp.length() > 6) {
                        Integer secondSeg = Integer.valueOf(arcIp.substring(4, 6));
                        if (secondSeg > 15 && secondSeg < 32) {
                            ipAddress = arcIp;
                        }
                    }
                } catch (Exception e) {
                }
            }

        }
        Log.d("Util", "curIp=" + ipAddress);
        return ipAddress;
    }

    /**
     * Appends a suffix chosen from the default locale's language code to a fixed base URL, then
     * ".mp4". For "de" the suffix is "German", and any code not listed falls back to "Eng".
     */
    public static String getTrialVideoUrl() {

        String language = Locale.getDefault().getLanguage();
        String videoDomain = "http://videos.example/TrialEnd-FireTV-";
        String videoLink = videoDomain;

        if (language.equalsIgnoreCase("fr")) {
            videoLink += "French";
        } else if (language.equalsIgnoreCase("nl")) {
            videoLink += "Dutch";
        } else if (language.equalsIgnoreCase("hi")) {
            videoLink += "Hindi";
        } else if (language.equalsIgnoreCase("de")) {
            videoLink += "German";
        } else if (language.equalsIgnoreCase("es")) {
            videoLink += "Spanish";
        } else if (language.equalsIgnoreCase("ar")) {
            videoLink += "Arabic";
        } else if (language.equalsIgnoreCase("zh-rCN") || language.equalsIgnoreCase("zh")) {  //Chinese(Simplified)
            videoLink += "ChineseSimplified";
        } else if (language.equalsIgnoreCase("zh-rTW") ) {  //Chinese(Traditional)
            videoLink += "ChineseTraditional";
        } else if (language.equalsIgnoreCase("in")) {
            videoLink += "Indonesian";
        } else if (language.equalsIgnoreCase("it")) {
            videoLink += "Italian";
        } else if (language.equalsIgnoreCase("ko")) {
            videoLink += "Korean";
        }else if (language.equalsIgnoreCase("pt-rBR") || language.equalsIgnoreCase("pt-rPT") || language.equalsIgnoreCase("pt")) {  //portuguese
            videoLink += "Portuguese";
        }else if (language.equalsIgnoreCase("ru") ) {  //russian
            videoLink += "Russian";
        }else if (language.equalsIgnoreCase("tr") ) {  //turkish
            videoLink += "Turkish";
        }else if (language.equalsIgnoreCase("vi") ) {  //vietnamese
            videoLink += "Vietnamese";
        }else {
            videoLink += "Eng";
        }

        videoLink += ".mp4";
        Logger2.log("Util", "language = " + Locale.getDefault().getLanguage() + "videoLink=" + videoLink);
        return videoLink;
    }


    /**
     * Reads the connection's input stream line by line with the platform default charset and adds
     * "\n" after each line, so a non-empty result always ends with a newline. On IOException the
     * stack trace is printed and whatever was collected so far is returned, possibly an empty
     * string.
     */
    public static String readResponse(HttpURLConnection httpsURLConnection) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line).append("\n");
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
