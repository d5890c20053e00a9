/*
 * Keeps one TCP connection to either a local server or a cloud endpoint, and moves length-prefixed
 * frames through a chain of polling worker threads that share state in clsGlobal. OpenSocket
 * connects, sets clsGlobal.IsConnected and starts the receive, send and heartbeat threads, which
 * loop only while that flag holds; CloseSocket clears it, empties the queues and waits for them.
 * The receive thread hands each complete frame to clsGlobal.PutMessageIn. ThreadReadPacketData
 * drains lnkReceive, unwraps cloud frames, rejoins split packets, decrypts, and queues to
 * lnkUpdateManager. ThreadUpdateUI parses those frames and routes results through
 * ExecuteInternalCommand to actMain or the active fragment. Every queue is touched only while its
 * semaphore is held.
 */
package com.evnetec.cn.smarthomeclient;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class appSocket extends Application {

    /**
     * The one live connection. OpenSocket replaces it and CloseSocket closes it and sets it to
     * null. The receive and send threads take their streams from it once, when they start, so it
     * must be set before they run.
     */
    Socket Sock;

    // reconnect attempt counter
    int iReconnect = 0;

    /**
     * Puts this instance in clsGlobal.appSock before anything else runs, so other code can reach
     * the socket and the reconnect logic through that global.
     */
    @Override
    public void onCreate() {
        clsGlobal.appSock = this;
        super.onCreate();
    }

    /**
     * A three-step reconnect ladder driven by iReconnect. Step 0 clears IsConnectedToCloud and
     * opens the local server socket. Step 1 sets IsConnectedToCloud and asks the main activity to
     * connect by cloud id. Any later step resets the counter and reports Msg_ReconnectFailed. Each
     * Msg_OpenSocketFailed calls back in here, which moves up one step. For example, a lost local
     * link gives attempt 0 (local), a failure, then attempt 1 (cloud), then a second failure gives
     * Msg_ReconnectFailed. A successful login after a reconnect resets the counter to 0.
     */
    public void Reconnect() {
        if (!clsGlobal.IsReconnectAllowed) {
            iReconnect = 0;
            ExecuteInternalCommand(clsMsgComp.Msg_ReconnectFailed, "");
        } else {
            // clsGlobal.actMain is used as the Context, so it must already be set when a reconnect
            // starts.
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    clsGlobal.actMain.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network. That counts as
            // disconnected, and a network that is still connecting counts as connected.
            boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if (!isConnected) {
                iReconnect = 0;
                ExecuteInternalCommand(clsMsgComp.Msg_ReconnectFailed, "");
            } else {
                // The counter goes up before the asynchronous attempt starts, so the failure
                // message that comes back lands on the next case.
                switch (iReconnect) {
                    case 0:
                        iReconnect++;
                        clsGlobal.IsConnectedToCloud = false;
                        OpenSocketConnection();
                        break;
                    case 1:
                        iReconnect++;
                        clsGlobal.IsConnectedToCloud = true;
                        ExecuteInternalCommand(clsMsgComp.Msg_ConnectToCloudIdViaActMain, "");
                        break;
                    default:
                        iReconnect = 0;
                        ExecuteInternalCommand(clsMsgComp.Msg_ReconnectFailed, "");
                        break;
                }
            }
        }
    }

    /**
     * Runs after a login that followed a reconnect. It drops the pending set/unset keys and makes
     * each data manager that opted in through ps.RefreshOnReconnect send all its values again.
     * Null entries in vecDMDistribution are skipped.
     */
    void RefreshAfterReconnect() {
        //Clear mapSetUnsetKey
        clsGlobal.mapSetUnsetKey.clear();

        clsDataManager DataManager;
        for (int i = 0; i < clsGlobal.vecDMDistribution.size(); i++) {
            DataManager = clsGlobal.vecDMDistribution.get(i);
            if (DataManager != null && DataManager.ps.RefreshOnReconnect) {
                DataManager.SetAll();
            }
        }
    }

    /**
     * Connecting blocks for up to 3 s (local) or 7 s (cloud), so OpenSocket runs on a new thread.
     * The outcome comes back as an internal-command message, not a return value. The endpoint is
     * chosen by IsConnectedToCloud at the moment the thread runs.
     */
    public void OpenSocketConnection() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (clsGlobal.IsConnectedToCloud) {
                        if (OpenSocket(clsGlobal.CloudIpAddress, clsGlobal.CloudPort)) {
                            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_OpenSocketSuccess));
                        } else {
                            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_OpenSocketFailed));
                        }
                    } else {
                        if (OpenSocket(clsGlobal.ServerIpAddress, clsGlobal.ServerPort)) {
                            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_OpenSocketSuccess));
                        } else {
                            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_OpenSocketFailed));
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Always tears down the previous connection first. CloseSocket stops the old worker threads,
     * which would otherwise keep reading the replaced socket. The method returns IsConnected. On a
     * failed connect that is false, because CloseSocket has just cleared it or it was already
     * clear.
     */
    public Boolean OpenSocket(String szIPAddress, int iPort) {
        CloseSocket();
        Sock = new Socket();
        try {
            // The 64 KB receive buffer matches the first chunk the receive thread reads.
            // TCP_NODELAY sends small heartbeat and command frames at once. If setting an option
            // fails, it is only logged, and the connect still goes ahead.
            Sock.setReceiveBufferSize(65536);
            Sock.setTcpNoDelay(true);
        } catch (SocketException e1) {
            e1.printStackTrace();
        }
        try {
            clsGlobal.Log("Open Socket " + szIPAddress + ":" + iPort);
            if (clsGlobal.IsConnectedToCloud) {
                // The cloud address is resolved by name first, with a 7000 ms connect timeout. An
                // unknown host throws an IOException subclass, so it ends in the failure log
                // below.
                InetAddress ipaddress = InetAddress.getByName(szIPAddress);
                Sock.connect(new InetSocketAddress(ipaddress, iPort), 7000);
            } else {
                // For the local server the InetSocketAddress resolves the name itself. An
                // unresolved address makes connect throw, and the timeout is 3000 ms.
                Sock.connect(new InetSocketAddress(szIPAddress, iPort), 3000);
            }
            // The flag must be true before the three threads start, because each loop exits as
            // soon as it reads IsConnected as false.
            clsGlobal.IsConnected = true;
            clsGlobal.Log("Socket Connected " + szIPAddress + ":" + iPort);
            ThreadReceivePacketData();
            ThreadSendPacketData();
            ThreadHeartBeat();
        } catch (IOException e) {
            clsGlobal.Log("Open Socket Failed " + szIPAddress + ":" + iPort + e.getMessage());
        }
        return clsGlobal.IsConnected;
    }

    /**
     * Does nothing unless IsConnected is set, so repeated close requests are harmless. The order
     * matters. Clearing the flag first tells all worker loops to stop. Closing the socket then
     * unblocks the receive thread's pending read. The queues are emptied so old frames are neither
     * processed nor sent on the next connection. Last, the method waits for the threads and posts
     * Msg_ClosedSocketSuccess.
     */
    public void CloseSocket() {
        if (clsGlobal.IsConnected) {
            // The flag is cleared before the socket closes, so the receive thread's read failure
            // sees IsConnected false and does not post a second Msg_NoNetwork for a close that was
            // asked for.
            clsGlobal.IsConnected = false;
            clsGlobal.IsLoggedIn = false;

            try {
                if (Sock != null) {
                    Sock.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Sock = null;

            try {
                // This is the same semaphore ThreadReadPacketData holds while polling lnkReceive,
                // so a frame can't be half-taken while the list is cleared.
                clsGlobal.smpReceiveLock.acquire();
                clsGlobal.lnkReceive.clear();
            } catch (InterruptedException e) {
                clsGlobal.Log(e.getMessage());
                e.printStackTrace();
            } finally {
                clsGlobal.smpReceiveLock.release();
            }

            // The send queue is cleared only when it holds frames. It is guarded by the semaphore
            // the send thread uses.
            if (clsGlobal.lnkSend.size() > 0) {
                try {
                    clsGlobal.smpSendLock.acquire();
                    clsGlobal.lnkSend.clear();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    clsGlobal.Log(e.getMessage());
                } finally {
                    clsGlobal.smpSendLock.release();
                }
            }

            // The wait relies on each thread clearing its Is...Alive flag on exit. After 3000 ms
            // it goes on whether or not they have stopped. The same start time gives the logged
            // duration.
            long lStartTime = System.currentTimeMillis();
            // wait up to 3 seconds for the worker threads to finish
            while ((clsGlobal.IsThrHeartBeatAlive || clsGlobal.IsThrReceiveAlive || clsGlobal.IsThrSendAlive) && ((System.currentTimeMillis() - lStartTime) < 3000));

            // Posted even when the wait timed out with a thread still marked alive.
            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_ClosedSocketSuccess));
            clsGlobal.Log("Socket Closed in : " + (System.currentTimeMillis() - lStartTime) + " ms");
        }
    }

    /**
     * Ticks once a second while connected. iCount counts the ticks since the last heartbeat: the
     * local server and the old cloud get one every 3 ticks, and the newer cloud protocol gets one
     * every 30. iRecvHeartBeat counts the ticks since anything arrived, and ThreadReadPacketData
     * resets it on every delivered message. When it reaches 40, Msg_NoNetwork is posted. For
     * example, iCount goes 0, 1, 2 across the first three sleeps, so the first local heartbeat
     * goes out about 3 s after connecting, and then every 3 s.
     */
    public void ThreadHeartBeat() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int iCount = 0;
                clsGlobal.Log("ThreadHeartBeat started");

                clsGlobal.IsThrHeartBeatAlive = true;
                while (clsGlobal.IsConnected) {
                    if (clsGlobal.IsConnectedToCloud) {
                        // The old cloud uses the same heartbeat frame as the local server. The
                        // newer cloud builds its own through clsMgrCloud.
                        if (clsGlobal.IsUsingOldCloud) {
                            if (iCount == 3) {
                                clsGlobal.PutMessageOut(clsMsgComp.MsgGlobalHeader(clsMsgComp.MsgHeartBeat
                                        , new Object[]{0}, false));
                                clsGlobal.Log("Sending heart beat");
                                iCount = 0;
                            }
                        } else {
                            if (iCount == 30) {
                                clsGlobal.PutMessageOut(clsMgrCloud.MsgHeartBeat());
                                clsGlobal.Log("Sending heart beat");
                                iCount = 0;
                            }
                        }
                    } else {
                        if (iCount == 3) {
                            clsGlobal.PutMessageOut(clsMsgComp.MsgGlobalHeader(clsMsgComp.MsgHeartBeat
                                    , new Object[]{0}, false));
                            clsGlobal.Log("Sending heart beat");
                            iCount = 0;
                        }
                    }

                    // This is an exact-equality check, so after it fires the counter is reset to 0
                    // and needs another 40 silent ticks to fire again.
                    if (clsGlobal.iRecvHeartBeat == 40) {
                        clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_NoNetwork));
                        clsGlobal.iRecvHeartBeat = 0;
                        clsGlobal.Log("No data or heartbeat from server, disconnected..");
                    }

                    iCount++;
                    try {
                        // The counter goes up before the sleep, so one tick equals about one
                        // second of silence.
                        clsGlobal.iRecvHeartBeat++;
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        clsGlobal.Log(e.getMessage());
                    }
                }
                clsGlobal.IsThrHeartBeatAlive = false;
                clsGlobal.Log("ThreadHeartBeat ended");
            }
        });
        t.start();
    }

    /**
     * Reads frames made of a 4-byte big-endian length followed by that many bytes. It passes each
     * whole frame, prefix included, to clsGlobal.PutMessageIn. The loop ends on stream end, on a
     * bad length, on a read failure inside a frame, or when IsConnected is cleared.
     */
    public void ThreadReceivePacketData() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                clsGlobal.Log("ThreadReceivePacketData started");

                clsGlobal.IsThrReceiveAlive = true;

                InputStream is = null;
                try {
                    is = Sock.getInputStream();
                } catch (IOException e1) {
                    clsGlobal.Log(e1.getMessage());
                    e1.printStackTrace();
                }

                int iRead;
                // DataInputStream is used for readFully, which blocks until all four prefix bytes
                // arrive or the stream ends.
                DataInputStream in = new DataInputStream(is);

                while (clsGlobal.IsConnected) {
                    byte[] bSize = new byte[4];

                    try {
                        // the length may come split over several reads
                        in.readFully(bSize, 0, 4);
                        iRead = 4;
                    } catch (EOFException e) {
                        iRead = -1;
                    } catch (IOException e) {
                        // Any other read error leaves iRead at 0, so neither branch below runs and
                        // the loop checks IsConnected again. After CloseSocket has closed the
                        // socket the flag is already false, and the thread exits.
                        iRead = 0;
                        clsGlobal.Log(e.getMessage());
                    }

                    if (iRead == 4) {
                        int iOffset = 0;

                        // ByteBuffer reads big-endian by default, so the bytes 00 00 01 00 give a
                        // length of 256.
                        int iLength = ByteBuffer.wrap(bSize).getInt();

                        // Negative lengths are rejected, and the upper bound keeps iLength + 4
                        // from overflowing int. Either case is treated as a lost connection.
                        if (iLength < 0 || iLength > Integer.MAX_VALUE - 4) {
                            clsGlobal.Log("Msg_ErrorReadSocket");
                            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_NoNetwork));
                            break;
                        }

                        // the buffer grows with the data actually received
                        byte[] buffer = new byte[Math.min(iLength, 65536) + iRead];

                        // The prefix is kept at the front of the frame, because
                        // ThreadReadPacketData reads the length from there. From here on, iRead
                        // counts payload bytes only, while iOffset is the position in the buffer,
                        // always 4 ahead of iRead.
                        System.arraycopy(bSize, 0, buffer, 0, bSize.length);
                        iOffset += 4;
                        iRead = 0;

                        try {
                            // For a zero-length frame this loop never runs, and the 4-byte buffer
                            // is delivered as is.
                            while (iRead < iLength) {
                                // The buffer doubles but never grows past iLength + 4. For
                                // example, with iLength 200000 it starts at 65540 bytes, then
                                // grows to 131080, then to 200004. So when the loop ends, the
                                // buffer is exactly the frame's size.
                                if (iOffset == buffer.length) {
                                    buffer = Arrays.copyOf(buffer,
                                            (int) Math.min((long) iLength + 4, (long) buffer.length * 2));
                                }

                                // A read may return fewer bytes than asked for. The request is
                                // capped both by the bytes still missing and by the space left, so
                                // a read never runs into the next frame.
                                int iCount = in.read(buffer, iOffset,
                                        Math.min(iLength - iRead, buffer.length - iOffset));
                                // -1 means the stream ended partway through a frame. Turning it
                                // into an EOFException sends it to the same handler as other read
                                // errors.
                                if (iCount < 0) {
                                    throw new EOFException();
                                }

                                iRead += iCount;
                                iOffset += iCount;
                            }
                            // Reached only when all iLength payload bytes are in. At that point
                            // buffer.length equals iLength + 4.
                            clsGlobal.PutMessageIn(buffer);
                        } catch (IOException ioE) {
                            clsGlobal.Log(ioE.getMessage());
                            // the rest of the message is lost, so the stream can't be read on
                            if (clsGlobal.IsConnected) {
                                clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_NoNetwork));
                            }
                            break;
                        }
                    } else if (iRead == -1) {
                        // the server closed the connection (Sock.isConnected() stays true after that)
                        if (clsGlobal.IsConnected) {
                            clsGlobal.Log("Msg_ErrorReadSocket");
                            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_NoNetwork));
                        }
                        break;
                    }
                }
                clsGlobal.IsThrReceiveAlive = false;

                clsGlobal.Log("ThreadReceivePacketData Ended");
            }
        });
        t.start();
    }

    /**
     * Drains lnkSend until IsConnected is cleared. Each frame is laid out as a 4-byte length, a
     * message id, a flag byte and the payload. Cloud heartbeat and register frames are written as
     * they are. Other frames may be encrypted and then split into parts of at most 8192 bytes.
     * Each frame or part is sent raw to the local server or the old cloud, or wrapped by
     * clsMgrCloud.EncapsulateByCloudHeader for the newer cloud.
     */
    public void ThreadSendPacketData() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                clsGlobal.IsThrSendAlive = true;
                clsGlobal.Log("ThreadSendPacketData started");
                OutputStream os = null;
                try {
                    os = Sock.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                DataOutputStream out = new DataOutputStream(os);

                while (clsGlobal.IsConnected) {
                    // The size is checked without the lock, but the frame is taken under
                    // smpSendLock, the same semaphore CloseSocket holds while clearing the queue.
                    if (clsGlobal.lnkSend.size() > 0) {
                        byte[] byteData = null;
                        try {
                            clsGlobal.smpSendLock.acquire();
                            byteData = clsGlobal.lnkSend.pollFirst();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            clsGlobal.Log(e.getMessage());
                        } finally {
                            clsGlobal.smpSendLock.release();
                        }
                        try {
                            int iOffset = 4; //skip the length data on the front

                            byte btMsgId = clsMsgComp.GetByte(byteData, iOffset);
                            iOffset++;
                            switch (btMsgId) {
                                // These two cloud message ids have no flag byte that matters here.
                                // They skip encryption, splitting and the cloud wrapper, and are
                                // written byte for byte.
                                case clsMgrCloud.MsgC_HeartBeat:
                                case clsMgrCloud.MsgC_CloudRegister:
                                    out.write(byteData);
                                    break;
                                default:
                                    // The flag byte sits at offset 5, right after the id.
                                    byte btMsgFlag = clsMsgComp.GetByte(byteData, iOffset);
                                    iOffset++;

                                    if ((btMsgFlag & clsMsgComp.FlagEncrypted) == clsMsgComp.FlagEncrypted) {
                                        // Only the payload after the 6-byte header is encrypted.
                                        // Its length may change, so the header is rebuilt, with a
                                        // length field of the encrypted size plus 2 for the id and
                                        // flag bytes. The original flag is kept, and still carries
                                        // FlagEncrypted.
                                        byte[] btEncrypt = new byte[byteData.length - 6];
                                        System.arraycopy(byteData, 6, btEncrypt, 0, btEncrypt.length);
                                        byte[] btResult = clsGlobal.EncryptData(btEncrypt);
                                        int iDataOffset = 0;

                                        byteData = new byte[btResult.length + 6];
                                        byte[] btTotalLength = java.nio.ByteBuffer.allocate(4).putInt(btResult.length + 2).array();
                                        System.arraycopy(btTotalLength, 0, byteData, iDataOffset, btTotalLength.length);
                                        iDataOffset += btTotalLength.length;
                                        byteData[iDataOffset] = btMsgId;
                                        iDataOffset++;
                                        byteData[iDataOffset] = btMsgFlag;
                                        iDataOffset++;
                                        System.arraycopy(btResult, 0, byteData, iDataOffset, btResult.length);
                                    }

                                    // large packets go out in 8192-byte parts: first part flagged FlagPacketStart,
                                    // middle parts FlagPacketContinues, the last one keeps the original flag
                                    if (byteData.length > 8192) {
                                        // Each full part is 8192 bytes: a 4-byte length field
                                        // holding 8188, the id, a flag, and 8186 payload bytes.
                                        // For example, a 20000-byte frame has a 19994-byte
                                        // payload. It goes out as a Start part of 8186 (11808
                                        // left), a Continues part of 8186 (3622 left), and a final
                                        // 3628-byte part with a length field of 3624 and the
                                        // original flag. Splitting happens after encryption, so
                                        // the receiver must join the parts before decrypting.
                                        int iLeft, iLengthData;

                                        iLeft = byteData.length - 6;
                                        iLengthData = 8186;

                                        byte[] btMainPart = new byte[byteData.length - 6];
                                        System.arraycopy(byteData, 6, btMainPart, 0, btMainPart.length);

                                        int iDataOffset = 0;
                                        int iCopyOffset = 0;
                                        boolean bFirst = true;
                                        byte[] btPart = null;

                                        // The loop body always sends one part. Since byteData is
                                        // over 8192 bytes, the payload is over 8186 bytes, so some
                                        // data is always left after the first part and the loop
                                        // runs at least twice.
                                        do {
                                            if (bFirst) {
                                                byte[] btLength = java.nio.ByteBuffer.allocate(4).putInt(8188).array();

                                                btPart = new byte[8192];
                                                System.arraycopy(btLength, 0, btPart, iCopyOffset, btLength.length);
                                                iCopyOffset += btLength.length;
                                                btPart[iCopyOffset] = btMsgId;
                                                iCopyOffset++;
                                                btPart[iCopyOffset] = clsMsgComp.FlagPacketStart;
                                                iCopyOffset++;
                                                System.arraycopy(btMainPart, iDataOffset, btPart, iCopyOffset, iLengthData);
                                                iDataOffset += iLengthData;
                                                iCopyOffset = 0;
                                                bFirst = false;

                                                iLeft -= iLengthData;
                                            } else {
                                                if (iLeft > iLengthData) {
                                                    byte[] btLength = java.nio.ByteBuffer.allocate(4).putInt(8188).array();

                                                    btPart = new byte[8192];
                                                    System.arraycopy(btLength, 0, btPart, iCopyOffset, btLength.length);
                                                    iCopyOffset += btLength.length;
                                                    btPart[iCopyOffset] = btMsgId;
                                                    iCopyOffset++;
                                                    btPart[iCopyOffset] = clsMsgComp.FlagPacketContinues;
                                                    iCopyOffset++;
                                                    System.arraycopy(btMainPart, iDataOffset, btPart, iCopyOffset, iLengthData);
                                                    iDataOffset += iLengthData;
                                                    iCopyOffset = 0;
                                                    iLeft -= iLengthData;
                                                } else if (iLeft <= iLengthData) {
                                                    byte[] btLength = java.nio.ByteBuffer.allocate(4).putInt(iLeft + 2).array();
                                                    btPart = new byte[iLeft + 6];

                                                    System.arraycopy(btLength, 0, btPart, iCopyOffset, btLength.length);
                                                    iCopyOffset += btLength.length;
                                                    btPart[iCopyOffset] = btMsgId;
                                                    iCopyOffset++;
                                                    btPart[iCopyOffset] = btMsgFlag;
                                                    iCopyOffset++;
                                                    System.arraycopy(btMainPart, iDataOffset, btPart, iCopyOffset, iLeft);
                                                    iDataOffset += iLeft;
                                                    iCopyOffset = 0;
                                                    iLeft -= iLeft;
                                                }
                                            }
                                            if (btPart != null) {
                                                // Each part is wrapped separately for the newer
                                                // cloud, so every part is its own cloud frame.
                                                if (clsGlobal.IsConnectedToCloud) {
                                                    if (clsGlobal.IsUsingOldCloud) {
                                                        out.write(btPart);
                                                    } else {
                                                        out.write(clsMgrCloud.EncapsulateByCloudHeader(btPart));
                                                    }
                                                } else {
                                                    out.write(btPart);
                                                }
                                            }
                                        } while (iLeft > 0);
                                    } else {
                                        // Frames of 8192 bytes or less go out whole, by the same
                                        // three-way choice of wrapping as the parts.
                                        if (clsGlobal.IsConnectedToCloud) {
                                            if (clsGlobal.IsUsingOldCloud) {
                                                out.write(byteData);
                                            } else {
                                                out.write(clsMgrCloud.EncapsulateByCloudHeader(byteData));
                                            }
                                        } else {
                                            out.write(byteData);
                                        }
                                    }
                                    break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            clsGlobal.Log(e.getMessage());
                            // A write failure reports Msg_NoNetwork but does not end the loop by
                            // itself. The loop stops when the resulting CloseSocket clears
                            // IsConnected.
                            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(clsMsgComp.Msg_NoNetwork));
                        }
                        // Skips the sleep, so queued frames go out back to back, and the thread
                        // only sleeps while the queue is empty.
                        continue;
                    }
                    try {
                        // While idle, the queue is polled about every millisecond.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                clsGlobal.IsThrSendAlive = false;

                clsGlobal.Log("ThreadSendPacketData Ended!");
            }
        });
        t.start();
    }

    /**
     * Runs until IsDestroyApp is set, with no tie to a socket, so it keeps working through closes
     * and reconnects. It takes frames from lnkReceive under smpReceiveLock and lets
     * clsMgrCloud.ProcessReceivedData unwrap cloud frames. It gathers split payloads until the end
     * flag arrives, decrypts the joined frame if it is flagged, then queues it to lnkUpdateManager
     * for ThreadUpdateUI.
     */
    public void ThreadReadPacketData() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                clsGlobal.IsThrReadAlive = true;
                clsGlobal.Log("ThreadReadPacketData started");

                // Holds the payloads of a split packet received so far. It lives across loop
                // passes and is cleared only after a joined frame is handed on.
                List<byte[]> RawDataSum = new ArrayList<>();
                byte[] btData = null;

                while (!clsGlobal.IsDestroyApp) {
                    if (clsGlobal.lnkReceive.size() > 0) {
                        byte[] btRawData = null;
                        try {
                            clsGlobal.smpReceiveLock.acquire();
                            btRawData = clsGlobal.lnkReceive.pollFirst();
                        } catch (InterruptedException e) {
                            clsGlobal.Log(e.getMessage());
                            e.printStackTrace();
                        } finally {
                            clsGlobal.smpReceiveLock.release();
                        }

                        int iOffset = 0;
                        // The length field counts the id byte, the flag byte and the payload, so
                        // each frame's payload is iLength - 2 bytes starting at offset 6.
                        int iLength = clsMsgComp.GetInt(btRawData, iOffset);
                        iOffset += 4;
                        byte btMsgId = clsMsgComp.GetByte(btRawData, iOffset);
                        iOffset++;

                        switch (btMsgId) {
                            case clsMgrCloud.MsgC_InternalCommand:
                            case clsMgrCloud.MsgC_ClientToGateway:
                            case clsMgrCloud.MsgC_GatewayToClient:
                            case clsMgrCloud.MsgC_HeartBeat:
                            case clsMgrCloud.MsgC_ForceKill:
                            case clsMgrCloud.MsgC_CloudRegister:
                            case clsMgrCloud.MsgC_ReplyCloudRegister:
                                // ProcessReceivedData either returns a frame to be read again from
                                // offset 0, or null. Null means the frame is dropped: the continue
                                // skips delivery and also skips the iRecvHeartBeat reset.
                                btRawData = clsMgrCloud.ProcessReceivedData(btRawData);
                                if (btRawData != null) {
                                    //Reset value
                                    iOffset = 0;
                                    iLength = clsMsgComp.GetInt(btRawData, iOffset);
                                    iOffset += 4;
                                    btMsgId = clsMsgComp.GetByte(btRawData, iOffset);
                                    iOffset++;
                                } else {
                                    //Don't do anything, just wait for another data
                                    continue;
                                }
                                break;
                        }
                        byte btMsgFlag = clsMsgComp.GetByte(btRawData, iOffset);

                        iOffset++;

                        // Start and Continues are matched exactly and only collect payload. The
                        // end is found by a bit mask, because the last part keeps the sender's
                        // original flag, which may also carry FlagEncrypted. A frame that was
                        // never split arrives with an empty RawDataSum and comes out as itself.
                        if (btMsgFlag == clsMsgComp.FlagPacketStart) {
                            byte[] btPacket = new byte[iLength - 2];
                            System.arraycopy(btRawData, iOffset, btPacket, 0, iLength - 2);
                            RawDataSum.add(btPacket);
                            continue;
                        } else if (btMsgFlag == clsMsgComp.FlagPacketContinues) {
                            byte[] btPacket = new byte[iLength - 2];
                            System.arraycopy(btRawData, iOffset, btPacket, 0, iLength - 2);
                            RawDataSum.add(btPacket);
                            continue;
                        } else if ((btMsgFlag & clsMsgComp.FlagPacketEnd) == clsMsgComp.FlagPacketEnd) {
                            byte[] btPacket = new byte[iLength - 2];
                            System.arraycopy(btRawData, iOffset, btPacket, 0, iLength - 2);
                            RawDataSum.add(btPacket);

                            int iTotalLength, iDataOffset;
                            iTotalLength = iDataOffset = 0;

                            // For example, parts with length fields of 8188, 8188 and 3624 add up
                            // to 8186 + 8186 + 3622 = 19994 payload bytes. That gives a joined
                            // frame of 20000 bytes with a length field of 19996, built with the id
                            // and flag of the last part.
                            for (int i = 0; i < RawDataSum.size(); i++) {
                                iTotalLength += RawDataSum.get(i).length;
                            }
                            btData = new byte[iTotalLength + 6];
                            byte[] btTotalLength = java.nio.ByteBuffer.allocate(4).putInt(iTotalLength + 2).array();
                            System.arraycopy(btTotalLength, 0, btData, iDataOffset, btTotalLength.length);
                            iDataOffset += btTotalLength.length;
                            btData[iDataOffset] = btMsgId;
                            iDataOffset++;
                            btData[iDataOffset] = btMsgFlag;
                            iDataOffset++;

                            for (int i = 0; i < RawDataSum.size(); i++) {
                                System.arraycopy(RawDataSum.get(i), 0, btData, iDataOffset, RawDataSum.get(i).length);
                                iDataOffset += RawDataSum.get(i).length;
                            }
                        }

                        // Decryption runs on the joined payload, which undoes the sender's order
                        // of encrypting before splitting. The header is rebuilt to fit the
                        // decrypted length.
                        if ((btMsgFlag & clsMsgComp.FlagEncrypted) == clsMsgComp.FlagEncrypted) {

                            byte[] btDecrypt = new byte[btData.length - 6];
                            System.arraycopy(btData, 6, btDecrypt, 0, btDecrypt.length);
                            byte[] btResult = clsGlobal.DecryptData(btDecrypt);
                            int iDataOffset = 0;

                            btData = new byte[btResult.length + 6];
                            byte[] btTotalLength = java.nio.ByteBuffer.allocate(4).putInt(btResult.length + 2).array();
                            System.arraycopy(btTotalLength, 0, btData, iDataOffset, btTotalLength.length);
                            iDataOffset += btTotalLength.length;
                            btData[iDataOffset] = btMsgId;
                            iDataOffset++;
                            btData[iDataOffset] = btMsgFlag;
                            iDataOffset++;
                            System.arraycopy(btResult, 0, btData, iDataOffset, btResult.length);
                        }

                        try {
                            // The frame is handed over under smpUpdateManager, the semaphore
                            // ThreadUpdateUI holds when it takes frames.
                            clsGlobal.smpUpdateManager.acquire();
                            clsGlobal.lnkUpdateManager.offerLast(btData);

                            RawDataSum.clear();

                            // Any delivered message counts as a sign of life, not only heartbeats,
                            // so steady traffic alone keeps the heartbeat thread from reporting
                            // Msg_NoNetwork.
                            clsGlobal.iRecvHeartBeat = 0;
                        } catch (InterruptedException e) {
                            clsGlobal.Log(e.getMessage());
                            e.printStackTrace();
                        } finally {
                            clsGlobal.smpUpdateManager.release();
                        }
                        continue;
                    }

                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                clsGlobal.IsThrReadAlive = false;
                clsGlobal.Log("ThreadReadPacketData ended");
            }
        });
        t.start();
    }

    /**
     * Runs until IsDestroyApp. It takes frames from lnkUpdateManager and reads fixed-width fields
     * at rising offsets, using the layout set by each message id. The results go to
     * ExecuteInternalCommand, which therefore runs on this thread for every message received.
     * Message ids not listed are dropped without notice.
     */
    public void ThreadUpdateUI() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                clsGlobal.Log("ThreadUpdateUI started");

                clsGlobal.IsThrUpdateUiAlive = true;

                while (!clsGlobal.IsDestroyApp) {
                    if (clsGlobal.lnkUpdateManager.size() > 0) {

                        byte[] byteData = null;
                        int iMsg = -1;
                        String szReason = "";
                        try {
                            clsGlobal.smpUpdateManager.acquire();
                            byteData = clsGlobal.lnkUpdateManager.pollFirst();
                        } catch (InterruptedException e) {
                            clsGlobal.Log(e.getMessage());
                            e.printStackTrace();
                        } finally {
                            clsGlobal.smpUpdateManager.release();
                        }

                        int iOffset = 0;
                        // The length and flag are read only to step past them. Nothing here needs
                        // their values.
                        clsMsgComp.GetInt(byteData, iOffset);
                        iOffset += 4;

                        byte btMsgId = clsMsgComp.GetByte(byteData, iOffset);
                        iOffset++;
                        clsMsgComp.GetByte(byteData, iOffset);
                        iOffset++;

                        short iViewId;
                        Object[] objData = null;
                        String chResponseFlag;

                        switch (btMsgId) {
                            // Layout after the header: a 1-character response flag, a skipped
                            // 4-byte int, an 8-character cloud id, then the cloud server id and
                            // connection id as ints. A flag of '0' fails and '1' succeeds. Any
                            // other flag leaves iMsg at -1, which goes to the default branch of
                            // ExecuteInternalCommand.
                            case clsMsgComp.MsgC_Login:
                                chResponseFlag = clsMsgComp.GetString(byteData, 1, iOffset);
                                iOffset++;
                                clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;
                                clsGlobal.CloudId = clsMsgComp.GetString(byteData, 8, iOffset);
                                iOffset += 8;
                                clsGlobal.CloudServerId = clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;
                                clsGlobal.CloudConnectionId = clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;

                                switch (chResponseFlag.charAt(0)) {
                                    case '0':
                                        iMsg = clsMsgComp.Msg_LoginToCloudFailed;
                                        break;
                                    case '1':
                                        iMsg = clsMsgComp.Msg_LoginToCloudSuccess;
                                        break;
                                }
                                ExecuteInternalCommand(iMsg, szReason);
                                break;

                            case clsMsgComp.MsgC_HeartBeat:
                            case clsMsgComp.MsgHeartBeat:
                                clsGlobal.Log("Receive heart beat");
                                break;

                            case clsMsgComp.MsgC_MessageFromController:
                            case clsMsgComp.MsgC_MessageFromSmartPhone:
                            case clsMsgComp.MsgView:
                                // View messages carry a 2-byte view id after the header.
                                // ParsingPacketData then gives an array where [0] is the key, [1]
                                // is a clsDataTable, and [2] and [3] are numbers in text form.
                                iViewId = clsMsgComp.GetShort(byteData, iOffset);
                                iOffset += 2;

                                objData = clsGlobal.ParsingPacketData(byteData, iOffset, btMsgId, iViewId);

                                if (objData != null) {
                                    switch (iViewId) {
                                        // View ids 35, 54 and 2042 are turned into internal
                                        // commands, and only while logged in. Id 35 maps to
                                        // Msg_AutoUpdateDeviceState, while 54 and 2042 use the
                                        // view id itself as the command id.
                                        case 35:
                                            if (clsGlobal.IsLoggedIn) {
                                                ExecuteInternalCommand(clsMsgComp.Msg_AutoUpdateDeviceState
                                                        , ((clsDataTable) objData[1]).Copy());
                                            }
                                            break;

                                        case 54:
                                        case 2042:
                                            if (clsGlobal.IsLoggedIn) {
                                                ExecuteInternalCommand(iViewId, ((clsDataTable) objData[1]).Copy());
                                            }
                                            break;
                                        default:
                                            // Any other view goes to every data manager with the
                                            // same view id whose mapKeys holds the key. A window
                                            // id of 0 reaches all such managers. A non-zero id
                                            // reaches only the manager with that iWindId. Each
                                            // receiver gets its own Copy of the table.
                                            int iWindId = Integer.parseInt(objData[3].toString());
                                            clsDataManager DataManager;
                                            String szKey;

                                            for (int i = 0; i < clsGlobal.vecDMDistribution.size(); i++) {
                                                DataManager = clsGlobal.vecDMDistribution.get(i);
                                                if (DataManager != null) {
                                                    if (DataManager.iViewId == iViewId) {
                                                        szKey = (String) objData[0];
                                                        if (DataManager.mapKeys.containsKey(szKey)) {
                                                            if (iWindId != 0) {
                                                                if (DataManager.iWindId == iWindId) {
                                                                    DataManager.BroadcastPacketData(((clsDataTable) objData[1]).Copy()
                                                                            , iViewId, Integer.parseInt(objData[2].toString()), btMsgId);
                                                                }
                                                            } else {
                                                                DataManager.BroadcastPacketData(((clsDataTable) objData[1]).Copy()
                                                                        , iViewId, Integer.parseInt(objData[2].toString()), btMsgId);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                    }
                                    // Free the parsed table, receivers got their own copies
                                    if (objData[1] != null) {
                                        ((clsDataTable) objData[1]).Destroy();
                                    }
                                }
                                break;

                            case clsMsgComp.MsgC_ForceKill:
                                // A 4-byte kill code follows. Codes 1 and 2 map to the two
                                // force-kill commands, and other codes or a logged-out state are
                                // ignored. Those commands call CloseSocket, which clears
                                // IsLoggedIn.
                                int iKill = clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;

                                if (clsGlobal.IsLoggedIn) {
                                    switch (iKill) {
                                        case 1:
                                            ExecuteInternalCommand(clsMsgComp.Msg_ForceKillByAnotherLogin, "");
                                            break;
                                        case 2:
                                            ExecuteInternalCommand(clsMsgComp.Msg_ForceKillByUserIdDeleted, "");
                                            break;
                                    }
                                }
                                break;

                            case clsMsgComp.MsgInternalCommand:
                            case clsMgrCloud.MsgC_InternalCommand:
                                // Layout: a 4-byte command id and a 200-character description,
                                // both passed on unchanged as the command and its parameter.
                                int InternalCmdId = clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;
                                String Description = clsMsgComp.GetString(byteData, 200, iOffset);
                                iOffset += 200;
                                ExecuteInternalCommand(InternalCmdId, Description);
                                break;

                            case clsMsgComp.MsgControllerChecker:
                                // Layout: a response character, a first-use character, two short
                                // and two int version numbers stored in clsGlobal. A response of
                                // "Y" or "C" is accepted and passed on as the parameter. Anything
                                // else becomes Msg_ForceKillByUnMatchedVersion, which closes the
                                // socket.
                                chResponseFlag = clsMsgComp.GetString(byteData, 1, iOffset);
                                iOffset++;
                                String FirstTimeUse = clsMsgComp.GetString(byteData, 1, iOffset);
                                iOffset++;

                                clsGlobal.ServerMajorVersion = clsMsgComp.GetShort(byteData, iOffset);
                                iOffset += 2;
                                clsGlobal.ServerMinorVersion = clsMsgComp.GetShort(byteData, iOffset);
                                iOffset += 2;
                                clsGlobal.ServerBuildVersion = clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;
                                clsGlobal.ServerRevisionVersion = clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;

                                if (chResponseFlag.equals("Y") ||
                                        chResponseFlag.equals("C")) {
                                    if (FirstTimeUse.equals("Y")) {
                                        ExecuteInternalCommand(clsMsgComp.Msg_ControllerFirstTime, chResponseFlag);
                                    } else {
                                        ExecuteInternalCommand(clsMsgComp.Msg_ControllerNotFirstTime, chResponseFlag);
                                    }
                                } else {
                                    ExecuteInternalCommand(clsMsgComp.Msg_ForceKillByUnMatchedVersion, "");
                                }
                                break;

                            case clsMsgComp.MsgLogin:
                                // Layout: a response character, a skipped character, a 4-byte
                                // error code, a 24-character cloud id, and a 128-character user
                                // name. '0' clears IsLoggedIn and takes its reason text from
                                // clsDescription, keyed by the error code. '1', 'A' and 'B' are
                                // success variants that set IsLoggedIn. Any other character leaves
                                // iMsg at -1.
                                chResponseFlag = clsMsgComp.GetString(byteData, 1, iOffset);
                                iOffset++;

                                clsMsgComp.GetString(byteData, 1, iOffset);
                                iOffset++;

                                int FailedLoginErrorCode = clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;

                                switch (chResponseFlag.charAt(0)) {
                                    case '0':
                                        clsGlobal.IsLoggedIn = false;
                                        szReason = clsDescription.Get(FailedLoginErrorCode, clsDescription.DType.Error_Login);
                                        iMsg = clsMsgComp.Msg_LoginFailed;
                                        break;
                                    case '1':
                                        clsGlobal.IsLoggedIn = true;
                                        szReason = clsGlobal.Kamus("Info00012");
                                        iMsg = clsMsgComp.Msg_LoginSuccess;
                                        break;
                                    case 'A':
                                        clsGlobal.IsLoggedIn = true;
                                        szReason = clsGlobal.Kamus("Info00013");
                                        iMsg = clsMsgComp.Msg_LoginSuccessFirstTimeLogin;
                                        break;
                                    case 'B':
                                        clsGlobal.IsLoggedIn = true;
                                        szReason = clsGlobal.Kamus("Info00014");
                                        iMsg = clsMsgComp.Msg_LoginSuccessChangePassword;
                                        break;
                                }

                                clsGlobal.CloudId = clsMsgComp.GetString(byteData, 24, iOffset);
                                // On the local connection Msg_AutoSaveCloudId is issued before the
                                // login result. So the new CloudId is handled before the login
                                // outcome reaches the UI.
                                if (!clsGlobal.IsConnectedToCloud) {
                                    ExecuteInternalCommand(clsMsgComp.Msg_AutoSaveCloudId, "");
                                }
                                iOffset += 24;

                                clsGlobal.UserName = clsMsgComp.GetString(byteData, 128, iOffset);
                                ExecuteInternalCommand(iMsg, szReason);
                                break;

                            case clsMsgComp.MsgLogout:
                                ExecuteInternalCommand(clsMsgComp.Msg_Logout, szReason);
                                break;

                            case clsMsgComp.MsgServerUpgrade:
                                // A 100-character field passed on as the command parameter.
                                String UrlDownload = clsMsgComp.GetString(byteData, 100, iOffset);
                                iOffset += 100;
                                ExecuteInternalCommand(clsMsgComp.Msg_ServerUpgrade, UrlDownload);
                                break;

                            case clsMsgComp.MsgBackup:
                                // The whole frame, header included, becomes the parameter.
                                // Msg_BackupDB is not a named case in ExecuteInternalCommand, so
                                // the default branch sends it to actMain and the active fragment.
                                ExecuteInternalCommand(clsMsgComp.Msg_BackupDB, byteData);
                                break;

                            case clsMsgComp.MsgRestore:
                                chResponseFlag = clsMsgComp.GetString(byteData, 1, iOffset);
                                iOffset++;

                                if (chResponseFlag.equals("Y")) {
                                    ExecuteInternalCommand(clsMsgComp.Msg_RestoreDBSuccess, "");
                                } else {
                                    ExecuteInternalCommand(clsMsgComp.Msg_RestoreDBFailed, "");
                                }
                                break;

                            case clsMsgComp.MsgForceKill:
                                // Session kill: log out only if it concerns the user logged in here
                                String UserId = clsMsgComp.GetString(byteData, 24, iOffset);
                                iOffset += 24;

                                String chKillReason = clsMsgComp.GetString(byteData, 1, iOffset);
                                iOffset++;

                                // The kill only counts if its 24-character user id matches this
                                // session's UserId and a user is logged in. IsLoggedIn is cleared
                                // first, so a repeated kill message does nothing. Reason 'A' or
                                // 'B' picks the command, and any other character only logs out the
                                // local flag.
                                if (clsGlobal.UserId.equals(UserId)) {
                                    if (clsGlobal.IsLoggedIn) {
                                        clsGlobal.IsLoggedIn = false;
                                        switch (chKillReason.charAt(0)) {
                                            case 'A':
                                                ExecuteInternalCommand(clsMsgComp.Msg_ForceKillByAnotherLogin, "");
                                                break;

                                            case 'B':
                                                ExecuteInternalCommand(clsMsgComp.Msg_ForceKillByUserIdDeleted, "");
                                                break;
                                        }
                                    }
                                }
                                break;

                            case clsMsgComp.MsgPushRequest:
                                // Push requests are ignored while logged out. Only request ids 1
                                // and 20 are acted on, each with an empty reason.
                                if (clsGlobal.IsLoggedIn) {
                                    int PushRequestId = clsMsgComp.GetInt(byteData, iOffset);
                                    iOffset += 4;

                                    switch (PushRequestId) {
                                        case 1:
                                            ExecuteInternalCommand(clsMsgComp.Msg_PushRequestViewId1, szReason);
                                            break;

                                        case 20:
                                            ExecuteInternalCommand(clsMsgComp.Msg_PushRequestViewId20, szReason);
                                            break;
                                    }
                                }
                                break;
                        }
                        // Skips the idle sleep, so queued frames are handled back to back.
                        continue;
                    }

                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                clsGlobal.IsThrUpdateUiAlive = false;

                clsGlobal.Log("ThreadUpdateUI ended");
            }
        });
        t.start();
    }

    /**
     * The central router for connection events and parsed server messages. It runs on whatever
     * thread calls it, mostly ThreadUpdateUI and the reconnect path. Socket commands are acted on
     * here. UI-bound ones become handler messages from clsGlobal.CreateHandleMsg, sent to the
     * active fragment, the main activity or both. Several branches call CloseSocket, which can
     * block for up to 3 s while the worker threads stop.
     */
    void ExecuteInternalCommand(int InternalCommandId, Object Param) {
        clsGlobal.Log(String.format("Internal Command : %s  " +
                ", Description : %s", InternalCommandId, Param));

        switch (InternalCommandId) {
            case clsMsgComp.Msg_OpenSocket:
                OpenSocketConnection();
                break;

            // The login and controller-init screens handle a new connection themselves. Anywhere
            // else it is a reconnect, so the stored credentials are sent again, and the reply
            // comes back as Msg_LoginSuccess.
            case clsMsgComp.Msg_OpenSocketSuccess:
                if ((clsGlobal.ActiveFragment instanceof frg_login)
                        || (clsGlobal.ActiveFragment instanceof frg_03_init_connection_controller)) {
                    clsGlobal.ActiveFragment.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                } else {
                    clsGlobal.LoginToController(clsGlobal.UserId, clsGlobal.Password);
                }
                break;
            // While reconnecting is allowed, a failed open moves Reconnect up one step. Otherwise
            // the active fragment, which must be set, is told of the failure.
            case clsMsgComp.Msg_OpenSocketFailed:
                if (clsGlobal.IsReconnectAllowed) {
                    Reconnect();
                } else {
                    clsGlobal.ActiveFragment.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                }
                break;

            // A success seen outside the login screen ends a reconnect. The ladder is reset,
            // opted-in data managers resend their values, and the main activity gets
            // Msg_ReconnectSuccess.
            case clsMsgComp.Msg_LoginSuccess:
                if (clsGlobal.ActiveFragment instanceof frg_login) {
                    clsGlobal.ActiveFragment.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                } else {
                    iReconnect = 0;
                    RefreshAfterReconnect();
                    clsGlobal.actMain.PutHandleMessage(clsGlobal.CreateHandleMsg(clsMsgComp.Msg_ReconnectSuccess, Param));
                }
                break;

            case clsMsgComp.Msg_Reconnect:
                Reconnect();
                break;

            case clsMsgComp.Msg_CloseSocket:
                CloseSocket();
                break;

            // The socket is closed first, which stops the worker threads and empties the queues.
            // Then whichever screen can handle a lost network is told.
            case clsMsgComp.Msg_NoNetwork:
                CloseSocket();
                if ((clsGlobal.ActiveFragment instanceof frg_03_init_connection_controller)
                        || (clsGlobal.ActiveFragment instanceof frg_04_select_connection)) {
                    clsGlobal.ActiveFragment.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                } else {
                    clsGlobal.actMain.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                }
                break;

            // Both force-kill cases drop the connection before notifying, so nothing more is sent
            // for the killed session.
            case clsMsgComp.Msg_ForceKillByAnotherLogin:
            case clsMsgComp.Msg_ForceKillByUserIdDeleted:
                CloseSocket();
                if (clsGlobal.ActiveFragment instanceof frg_login) {
                    clsGlobal.ActiveFragment.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                } else {
                    clsGlobal.actMain.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                }
                break;

            default:
                // A version mismatch also closes the socket, then goes on to the generic
                // notification below.
                if (InternalCommandId == clsMsgComp.Msg_ForceKillByUnMatchedVersion) {
                    CloseSocket();
                }

                // The main activity gets a Copy and the fragment gets the original, so each side
                // owns its own table. The fragment part is skipped when no fragment is active.
                if (Param instanceof clsDataTable) {
                    clsGlobal.actMain.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, ((clsDataTable) Param).Copy()));

                    if (clsGlobal.ActiveFragment != null) {
                        clsGlobal.ActiveFragment.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                    }
                } else {
                    clsGlobal.actMain.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));

                    if (clsGlobal.ActiveFragment != null) {
                        clsGlobal.ActiveFragment.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                    }
                }
                break;
        }
    }

    /**
     * Runs the system ping with a single echo request. The count option is -n on Windows and -c
     * elsewhere. The call blocks until ping exits and returns true only for exit code 0. Any
     * exception, such as no ping program or an interrupted wait, gives false.
     */
    public static boolean isReachableByPing(String host) {
        try {
            String cmd;
            if (System.getProperty("os.name").startsWith("Windows")) {
                // For Windows

                cmd = "ping -n 1 " + host;
            } else {
                // For Linux and OSX
                cmd = "ping -c 1 " + host;
            }

            Process myProcess = Runtime.getRuntime().exec(cmd);
            myProcess.waitFor();

            return myProcess.exitValue() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
