/*
 * Streams a byte range of a file that another party is still downloading, making readers wait
 * until enough bytes have arrived. The producer reports progress through updateDownloadedSize and
 * abortToDownload, and each of these releases the WaitMutex that read acquires while the requested
 * bytes lie beyond the downloaded count. Each read seeks to fileOffset plus the bytes already
 * read, and reads under the shared ReentrantLock so that other users of the same RandomAccessFile
 * cannot move its file pointer in between. When the client disconnects, the stream closes, and
 * closing it closes the file.
 */
package com.zendavel.TransferHttpServer.InputStream;

import com.zendavel.TransferHttpServer.Common.CommFunc;
import com.zendavel.TransferHttpServer.Common.WaitMutex;
import com.zendavel.TransferHttpServer.Service.TransferHttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadFileInputStream extends InputStream implements TransferHttpServer.OnClientDisconnectedListener {

    private final WaitMutex mWaitMutex =new WaitMutex();
    private RandomAccessFile mRandomAccessFile= null;
    private long mFileOffset=0;
    private long mInputStreamSize=0;
    private boolean mVerifyInputStreamSize =true;
    private ReentrantLock mReentrantLock= null;
    private long mReadSize=0;
    private long mDownloadedSize=0;
    private boolean mAbortToDownload=false;
    private boolean mIsClosed = false;

    /**
     * Defaults verifyInputStreamSize to true, so a size of zero or less makes build return null.
     */
    public static DownloadFileInputStream build(RandomAccessFile randomAccessFile, long fileOffset, long inputStreamSize, ReentrantLock reentrantLock){
        return build(randomAccessFile, fileOffset, inputStreamSize, reentrantLock, true);

    }

    public static  DownloadFileInputStream build(RandomAccessFile randomAccessFile, long fileOffset, long inputStreamSize, ReentrantLock reentrantLock,boolean verifyInputStreamSize){
        DownloadFileInputStream downloadFileInputStream = null;
        // Returns null instead of throwing when the file or lock is null, the offset is negative,
        // or the size is not positive while verification is on.
        if(randomAccessFile!=null && fileOffset>= 0 && reentrantLock!=null && (inputStreamSize > 0 || !verifyInputStreamSize))
        {
            CommFunc.log("DownloadFileInputStream: fileOffset="+fileOffset+", inputStreamSize="+inputStreamSize + ", verifyInputStreamSize="+verifyInputStreamSize);
            downloadFileInputStream = new DownloadFileInputStream();
            downloadFileInputStream.mRandomAccessFile = randomAccessFile;
            downloadFileInputStream.mFileOffset = fileOffset;
            downloadFileInputStream.mInputStreamSize = inputStreamSize;
            downloadFileInputStream.mVerifyInputStreamSize = verifyInputStreamSize;
            downloadFileInputStream.mReentrantLock = reentrantLock;
        }
        return downloadFileInputStream;
    }

    @Override
    public int available() throws IOException {
        if(mIsClosed)
            throw new IOException("stream is closed !");
        // Unknown size without verification reports a fixed chunk as available
        return ((this.mInputStreamSize > 0 || this.mVerifyInputStreamSize)?(int) (this.mInputStreamSize - this.mReadSize):1024);
    }

    @Override
    public void close() throws IOException {
        super.close();
        // Only the first call marks the stream closed and closes the file, while super.close runs
        // on every call.
        if(!isClosed()) {
            CommFunc.log("DownloadFileInputStream - close");
            mIsClosed = true;
            try {
                if (mRandomAccessFile != null) mRandomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int readSize = -1;
        // With a known size that has been fully read, for example size 100 and 100 bytes read,
        // this returns -1 without touching the file.
        if((!isClosed() && this.mInputStreamSize > 0 && mReadSize >= this.mInputStreamSize))
            return readSize;
        // Clamps the request to the bytes that remain, so size 100, 90 bytes read and byteCount 50
        // become a read of 10.
        if(this.mInputStreamSize > 0 && byteCount > this.mInputStreamSize - mReadSize)
            byteCount = (int) (this.mInputStreamSize - mReadSize);

        // Wait until enough data has been downloaded, or read what is left once the download is aborted
        while(!isClosed() && (mReadSize + byteCount) > mDownloadedSize )
        {
            if(!mAbortToDownload)
            {
                // A failed acquire is reported as a closed stream.
                if(!mWaitMutex.acquire())
                {
                    throw new IOException("stream is closed !");
                }
            }
            else
            {
                // After an abort, only bytes already downloaded are served, so with 40 read and 60
                // downloaded a request for 50 shrinks to 20; with nothing left it returns -1.
                if(mReadSize < mDownloadedSize)
                {
                    byteCount = (int) (mDownloadedSize - mReadSize);
                    break;
                }
                return readSize;
            }
        }

        // The stream can be closed while the loop waits, for example by onClientDisconnected.
        if(isClosed() || mRandomAccessFile == null)
            throw new IOException("stream is closed !");

        if(mReentrantLock!=null)
            mReentrantLock.lock();

        try {
        // Seeking on every read is required because the file pointer is shared with other holders
        // of the lock.
        mRandomAccessFile.seek(mFileOffset + mReadSize);
        readSize = mRandomAccessFile.read(buffer, byteOffset, byteCount);

        // Only a positive count advances the position, so a -1 from the end of the file leaves it
        // unchanged.
        if(readSize>0) mReadSize += readSize;
        } finally {
        if(mReentrantLock!=null) mReentrantLock.unlock();
        }

        return readSize;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return this.read(buffer, 0, buffer.length);
    }

    @Override
    public int read() throws IOException {
        byte bytes[] = new byte[1];
        int readSize = this.read(bytes, 0, bytes.length);
        // Any result other than exactly one byte, including end of stream, throws instead of
        // returning -1.
        if(readSize!=1)
            throw new IOException("stream is closed !");
        return (bytes[0] & 0xFF);
    }

    public boolean isClosed() {
        return mIsClosed;
    }

    public long getInputStreamSize() {
        return mInputStreamSize;
    }

    public long getFileOffset() {
        return mFileOffset;
    }

    /**
     * The value is compared with mReadSize, so it counts bytes from mFileOffset and not from the
     * start of the file.
     */
    synchronized public void updateDownloadedSize(long downloadedSize) {
        mDownloadedSize=downloadedSize;
        mWaitMutex.release();
    }

    public void abortToDownload()
    {
        // The flag is set before the release so that a woken reader sees the abort.
        mAbortToDownload=true;
        mWaitMutex.release();
    }

    @Override
    public void onClientDisconnected() {
        if(!isClosed()) {
            CommFunc.log("DownloadFileInputStream: onClientDisconnected");
            try {
                close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
