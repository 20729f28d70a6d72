/*
 * Requests token, rate and signature values from the app's server for a nickname and decodes the
 * binary reply into public fields. fetch takes the stored token and payload from SyncState and
 * posts them along with the nickname. parse reads the fields only when the reply's status is 0;
 * any other status comes back as an object with just that status set.
 */
package com.selrara.fanli;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.sync.SyncBase;
import com.selrara.fiinote.util.CommonUtils;

public final class PretxResponse extends SyncBase
{
    /**
     * Filled by parse in reply order; these stay null or 0 when the status isn't 0 or the reply
     * ends early.
     */
    public String token;
    public String shareId;
    public String nonce;
    public String signature;
    public int rateLow;
    public int rateHigh;
    public int rateStep;
    public int rateLimit;
    public int rateCount;
    public int version;

    private PretxResponse(final int status)
    {
        this.status = status;
    }

    /**
     * Returns status 4 without making a request when SyncState is missing, holds no token, or
     * isExpired reports an age past 30 days (2,592,000,000 ms). Token and payload are read
     * together under syncState.lock, so both come from the same state.
     */
    public static PretxResponse fetch(final String nickname, final SyncCheck syncCheck)
    {
        final SyncState syncState = SyncState.getInstance();
        if(syncState == null)
            return new PretxResponse(4);
        final String appToken;
        String host;
        byte[] buffer;
        synchronized (syncState.lock)
        {
            appToken = syncState.token;
            host = syncState.getPayload();
            if(appToken == null || syncState.isExpired(30 * 24 * 60 * 60 * 1000L))
                return new PretxResponse(4);
        }
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try
        {
            // The body is a zero byte followed by the token, payload and nickname as byte strings,
            // in that order.
            byteArrayOutputStream.write(0);
            CommonUtils.writeByteString(byteArrayOutputStream, appToken);
            CommonUtils.writeByteString(byteArrayOutputStream, host);
            CommonUtils.writeByteString(byteArrayOutputStream, nickname);
        }
        catch (IOException ex) {}
        buffer = byteArrayOutputStream.toByteArray();
        // host now switches from the payload to the configured server host, and the reply is read
        // into the inherited sharedBuffer.
        host = AppSettings.defaultHost;
        buffer = HttpClient.post("https://" + host + "/fanli/pretx.jsp", buffer, syncCheck, sharedBuffer);
        return parse(buffer);
    }

    private static PretxResponse parse(byte[] data)
    {
        PretxResponse result;
        int status = parseStatus(data);
        if(status != 0)
            result = new PretxResponse(status);
        else
        {
            byte[] skipBuffer = new byte[8];
            PretxResponse response = new PretxResponse(status);
            ByteArrayInputStream inputStream = null;
            try
            {
                inputStream = new ByteArrayInputStream(data);
                // After three header bytes come the token, a one-byte version, five ints, then
                // shareId, nonce and signature. Reading out of this order would assign every later
                // field wrongly. On a decoding error, the stack trace is printed and the partly
                // filled response is still returned with status 0.
                inputStream.skip(3);
                response.token = CommonUtils.readShortString(inputStream);
                response.version = inputStream.read();
                response.rateLow = CommonUtils.readInt(inputStream, skipBuffer);
                response.rateHigh = CommonUtils.readInt(inputStream, skipBuffer);
                response.rateStep = CommonUtils.readInt(inputStream, skipBuffer);
                response.rateLimit = CommonUtils.readInt(inputStream, skipBuffer);
                response.rateCount = CommonUtils.readInt(inputStream, skipBuffer);
                response.shareId = CommonUtils.readShortString(inputStream);
                response.nonce = CommonUtils.readShortString(inputStream);
                response.signature = CommonUtils.readShortString(inputStream);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if(inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (Exception ignored)
                    {

                    }
                }
            }
            result = response;
        }
        return result;
    }
}
