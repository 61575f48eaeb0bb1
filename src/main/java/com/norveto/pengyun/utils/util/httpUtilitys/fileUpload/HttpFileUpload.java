package com.norveto.pengyun.utils.util.httpUtilitys.fileUpload;

import com.norveto.pengyun.utils.util.httpUtilitys.HttpErrorCodes;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

/*
 * A class that uploads a file to a server using POST
 */
public class HttpFileUpload {
    /**
     * The server splits the body on this string, so it must not occur inside any parameter value
     * or file content.
     */
    private static final String BOUNDARY = "AaB03x";
    private static final String NEW_LINE = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final String CONTENT_TYPE_BOUNDARY = "multipart/form-data;boundary=%s";
    private static final String CONTENT_DISPOSITION_FILE = "content-disposition: form-data; name=\"%s\"; filename=\"%s\"";
    private static final String CONTENT_DISPOSITION_PARAM = "Content-Disposition: form-data; name=\"%s\"";
    private static final String CONTENT_TYPE_FILE = "Content-Type: application/octet-stream";
    private static final String CONTENT_TYPE_PARAM = "Content-Type: text/plain;charset=UTF-8";
    private static final String CONTENT_LENGTH = "Content-Length: %s";
    private static final String CONTENT_ENCODING_FILE = "Content-Transfer-Encoding: binary";
    private static final String REQUEST_METHOD = "POST";

    /*
     * Callback for progress listening, uses number between 0-100 to represent progress
     */
    public interface HttpFileUploadListener {
        /*
         * Is called when a part of the file was written to the server,
         */
        void onRequestProgress(int progress);

        /*
         * Is called when there is an error sending the request, eg: server rejects POST request
         */
        void onRequestError(int code);
    }

    private String mUrl;
    private DataOutputStream mOutputStream;
    private DataInputStream mInputStream;
    private HttpURLConnection mConnection;
    private HttpFileUploadListener mListener;
    private ArrayList<String> mParamKeys;
    private ArrayList<String> mParamValues;
    private ArrayList<String> mFileKeys;
    private ArrayList<File> mFiles;

    public HttpFileUpload(String url, HttpFileUploadListener listener) {
        this.mUrl = url;
        this.mListener = listener;
        this.mParamKeys = new ArrayList<String>();
        this.mParamValues = new ArrayList<String>();
        this.mFileKeys = new ArrayList<String>();
        this.mFiles = new ArrayList<File>();
    }

    /**
     * Keys and values are kept index-aligned, and parameters are written in the order they were
     * added.
     */
    public void addParam(String key, String value) {
        this.mParamKeys.add(key);
        this.mParamValues.add(value);
    }

    /*
     * Only the first added file is kept
     */
    public void addFile(String key, File file) {
        if (mFiles.size() <= 0) {
            this.mFileKeys.add(key);
            this.mFiles.add(file);
        }
    }

    public String executeRequest() {
        try {
            String respMsg = "";
            URL url = new URL(this.mUrl);
            this.mConnection = (HttpURLConnection) url.openConnection();
            this.mConnection.setRequestMethod(REQUEST_METHOD);
            this.mConnection.setDoOutput(true);
            this.mConnection.setRequestProperty("Content-Type", String.format(CONTENT_TYPE_BOUNDARY, BOUNDARY));
            // The declared length must equal the exact number of bytes the two write methods send,
            // so each length method has to mirror its write method line for line; any header added
            // to one side must be added to the other.
            this.mConnection.setFixedLengthStreamingMode(getLengthForParams() + getLengthForFiles());
            this.mOutputStream = new DataOutputStream(this.mConnection.getOutputStream());
            writeParamsToOutputStream();
            writeFilesToOutputStream();
            // Closing finishes the fixed-length body; the response is read only after every
            // declared byte has been sent.
            this.mOutputStream.close();
            this.mInputStream = new DataInputStream(this.mConnection.getInputStream());
            respMsg = readInputStream();
            this.mInputStream.close();
            this.mConnection.disconnect();
            if (mListener != null) {
                this.mListener.onRequestProgress(100);
            }
            return respMsg;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Errors return an empty string; ERROR_URL marks a malformed URL and ERROR_NETWORK any
            // other I/O failure.
            if (mListener != null) {
                this.mListener.onRequestError(HttpErrorCodes.ERROR_URL);
            }
        } catch (IOException et) {
            et.printStackTrace();
            if (mListener != null) {
                this.mListener.onRequestError(HttpErrorCodes.ERROR_NETWORK);
            }
        }
        return "";
    }

    /*
     * Gets the size that the parameters (including seperators) will use
     */
    private int getLengthForParams() {
        int size = 0;
        for (int i = 0; i < mParamKeys.size(); i++) {
            String param = "";
            param += TWO_HYPHENS + BOUNDARY + NEW_LINE;
            param += String.format(CONTENT_DISPOSITION_PARAM, mParamKeys.get(i)) + NEW_LINE;
            param += CONTENT_TYPE_PARAM + NEW_LINE;
            // The value is sent as UTF-8, so its length is counted in UTF-8 bytes.
            param += String.format(CONTENT_LENGTH, mParamValues.get(i).getBytes(UTF_8).length) + NEW_LINE;
            param += NEW_LINE;
            param += mParamValues.get(i) + NEW_LINE;
            size += param.getBytes(UTF_8).length;
        }
        return size;
    }

    /*
     * Converts params to bytes and writes them to the output stream
     */
    private void writeParamsToOutputStream() throws IOException {
        for (int i = 0; i < mParamKeys.size(); i++) {
            this.mOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + NEW_LINE);
            this.mOutputStream.writeBytes(String.format(CONTENT_DISPOSITION_PARAM, mParamKeys.get(i)) + NEW_LINE);
            this.mOutputStream.writeBytes(CONTENT_TYPE_PARAM + NEW_LINE);
            this.mOutputStream.writeBytes(String.format(CONTENT_LENGTH, mParamValues.get(i).getBytes(UTF_8).length) + NEW_LINE);
            this.mOutputStream.writeBytes(NEW_LINE);
            this.mOutputStream.write((mParamValues.get(i) + NEW_LINE).getBytes(UTF_8));
            // Each part opens with its own boundary line; the file part, or the closing line
            // when there is no file, follows the last parameter.
            this.mOutputStream.flush();
        }
    }

    /*
     * Gets the size that the files (including separators) will use
     */
    private int getLengthForFiles() {
        int size = 0;
        for (int i = 0; i < mFiles.size(); i++) {
            String fileHeader = "";
            fileHeader += TWO_HYPHENS + BOUNDARY + NEW_LINE;
            fileHeader += String.format(CONTENT_DISPOSITION_FILE, mFileKeys.get(i), mFiles.get(i).getName()) + NEW_LINE;
            fileHeader += CONTENT_TYPE_FILE + NEW_LINE;
            fileHeader += CONTENT_ENCODING_FILE + NEW_LINE;
            fileHeader += NEW_LINE;
            fileHeader += TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + NEW_LINE;
            fileHeader += NEW_LINE;
            // The second NEW_LINE stands for the line break written after the file bytes. Only the
            // order differs from the write side; the total matches, e.g. a 200-byte file adds 200
            // plus the header characters.
            size += mFiles.get(i).length() + fileHeader.length();
        }
        if (mFiles.size() == 0 && mParamKeys.size() > 0) {
            size += (TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + NEW_LINE).length();
        }
        return size;
    }

    /*
     * Converts file data to bytes and writes them to the output stream
     */
    private void writeFilesToOutputStream() throws IOException {
        int totalSize = 0;
        int bytesWritten = 0;
        int bytesRead = 0;
        for (int i = 0; i < mFiles.size(); i++) {
            bytesWritten = 0;
            byte b[] = new byte[100];
            FileInputStream inputStream = new FileInputStream(mFiles.get(i));
            this.mOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + NEW_LINE);
            this.mOutputStream.writeBytes(String.format(CONTENT_DISPOSITION_FILE, mFileKeys.get(i), mFiles.get(i).getName()) + NEW_LINE);
            this.mOutputStream.writeBytes(CONTENT_TYPE_FILE + NEW_LINE);
            this.mOutputStream.writeBytes(CONTENT_ENCODING_FILE + NEW_LINE);
            this.mOutputStream.writeBytes(NEW_LINE);
            this.mOutputStream.flush();
            // An empty file skips this loop, so calculateProgress is never called with a length of
            // zero.
            while (bytesWritten < mFiles.get(i).length()) {
                bytesRead = inputStream.read(b, 0, b.length);
                this.mOutputStream.write(b, 0, bytesRead);
                this.mOutputStream.flush();
                bytesWritten += bytesRead;
                totalSize += bytesRead;
                if (mListener != null) {
                    mListener.onRequestProgress(calculateProgress(totalSize, (int) mFiles.get(i).length()));
                }
            }
            this.mOutputStream.writeBytes(NEW_LINE);
            this.mOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + NEW_LINE);
            this.mOutputStream.flush();

            inputStream.close();
        }
        // Parameters alone still end the body with the closing boundary.
        if (mFiles.size() == 0 && mParamKeys.size() > 0) {
            this.mOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + NEW_LINE);
            this.mOutputStream.flush();
        }
    }

    private int calculateProgress(int currentTotal, int length) {
        // For example, 50 of 200 bytes gives 25. totalSize counts across files, which equals the
        // current file's progress because only one file is kept.
        return (int) (((float) currentTotal / (float) length) * 100.0f);
    }

    /*
     * Reads the response from the server
     */
    private String readInputStream() throws IOException {
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        byte b[] = new byte[100000];
        int bytesRead = 0;
        // Reads until end of stream, then decodes the whole response at once.
        while ((bytesRead = this.mInputStream.read(b)) != -1) {
            response.write(b, 0, bytesRead);
        }
        return response.toString();
    }
}
