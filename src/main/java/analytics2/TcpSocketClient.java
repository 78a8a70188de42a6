/*
 * Keeps a line-based TCP connection open on port 54321, connected in the constructor. A thread
 * started there runs a loop that passes incoming lines to the listener, then sends the strings
 * queued in pendingWrites under lock. It sleeps 250 ms between rounds until close sets stopped.
 * The listener is cast to the constructor's listener type wherever it is used.
 */
package analytics2;

import android.util.Log;

import app.cast.RokuSocketListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;

public final class TcpSocketClient implements Runnable {
	public static final String TAG = TcpSocketClient.class.getName();

	public Socket socket;
	public BufferedReader reader;
	public MessageListener listener;
	public ArrayList<String> pendingWrites = new ArrayList<>();
	public final Object lock = new Object();
	public boolean stopped = false;
	public interface MessageListener {
	}

	public TcpSocketClient(String ipAddress, RokuSocketListener responseReader) {
		listener = responseReader;
		try {
			int port = 54321;
			// The connect blocks the calling thread. On failure the socket is closed, the listener
			// gets onIOException, and no reader thread starts.
			socket = new Socket(ipAddress, port);
			if (socket.isConnected()) {
				Logger2.log("RokuRenderer"," socket on Open " + responseReader.roku.host);
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				Thread thread = new Thread(this, TcpSocketClient.class.getName());
				thread.start();
			}
		} catch (IOException e) {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			responseReader.onIOException(e);
			e.printStackTrace();
		}
		Logger2.log(TAG," new TcpSocketClient host:" + ipAddress + ", port:" + 54321);
	}


	public final void close() {
		Log.v(TAG, "closing tcp socketClient");
		stopped = true;
		try {
			// Lines already buffered go to the listener before the reader and socket close. A
			// thread blocked in readLine then gets an IOException, and run exits because stopped
			// is set.
			while (reader != null && reader.ready() && listener != null) {
				String line = reader.readLine();
				((RokuSocketListener)listener).onMessage(line);
			}
			if (reader != null)
				reader.close();
			if (socket != null)
				socket.close();
			synchronized (lock) {
				if (pendingWrites != null) {
					pendingWrites.clear();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final boolean isConnected2() {
		try{
			// Socket.isConnected stays true after close, so this reports that a connection was
			// made at some point.
			if (socket != null && socket.isConnected())
				return true;
		}catch(Exception e){
			Logger2.log(TAG,e.getLocalizedMessage());
		}
		return false;
	}

	public final void readIncoming() throws InterruptedException {
		try {
			if(reader == null)
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// readLine blocks until one line or end of stream arrives. Further lines are read only
			// while ready reports buffered data, so one call never blocks twice.
			String line = reader.readLine();
			while (line != null && listener != null) {
				((RokuSocketListener)listener).onMessage(line);
				if(reader.ready())
					line = reader.readLine();
				else
					line = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void flushPendingWrites() {
		if(stopped)
			return;
		if(socket == null)
			return;
		if(!socket.isConnected())
			return;
		// Sent commands are removed after the loop, because removing them inside the for-each
		// would throw ConcurrentModificationException. A failed write stays queued for the next
		// pass, and the listener is told through onIOException.
		ArrayList<String> sent=new ArrayList<>();
		synchronized (lock) {
			try {
				for (String cmd : pendingWrites) {
					try {
						socket.getOutputStream().write(cmd.getBytes());
						sent.add(cmd);
					} catch (IOException e) {
						e.printStackTrace();
						((RokuSocketListener)listener).onIOException(e);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				for (String cmd : sent) {
					pendingWrites.remove(cmd);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void run() {
		while (!stopped && socket != null) {
			try {
				readIncoming();

				flushPendingWrites();

				Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
