/*
 * Runs a framed request/reply link over a transport that subclasses supply through connect,
 * disconnect, write and read. startWire launches WireThread, which connects, starts ReadThread and
 * then drains the queue filled by sendPackage, retrying any package that expects a reply.
 * ReadThread feeds raw bytes to reseivePackage, which gathers them in readBuffer, finds complete
 * frames for the current wireVersion, hands replies back to WireThread and posts each accepted
 * package to deviceMessageHandler. answerCommand and answerLength are set when a package is sent
 * and tell the parser which reply to accept.
 */
package com.example.remotexy2;

import android.annotation.SuppressLint;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

abstract public class DeviceWire {

	protected static final int MESSAGE_PACKAGE_RECEIVED = 1;
	protected static final int MESSAGE_DISCONNECT = 2;
	protected static final int MESSAGE_NO_REPLY = 3;

	/**
	 * First byte of every version 2 frame.
	 */
	protected static final int PACKAGE_START_BYTE = 0x55;
	
	/**
	 * Capacity of readBuffer; when more bytes arrive, the oldest are dropped.
	 */
	public static final int WIRE_MAX_READ_BUFFER = 10*1024;

	MainService mainService = null;
	DeviceSettings deviceSettings = null;
	WireThread wireThread = null;
	ReadThread readThread = null;
	/**
	 * Holds received bytes as values 0..255; readBufferCount is how many slots are valid.
	 */
	private short [] readBuffer = new short [WIRE_MAX_READ_BUFFER];
	private int readBufferCount = 0; 
	
	Handler deviceMessageHandler = null;
	
	/**
	 * Starts at 2 and can fall to 1 during the retries of command 0; it chooses both the framing
	 * on send and the parsing on receive.
	 */
	protected int wireVersion = 2;
	
	/**
	 * Expected reply length including framing, where 0 accepts any length. It is written on
	 * WireThread when sending and read by the parser on ReadThread.
	 */
	private int answerLength = 0;
	private int answerCommand = 0;
	private ArrayList<WirePackage> transmitPackages = null;
	public DeviceWire(MainService mainService, Handler messagehandler, DeviceSettings deviceSettings) {		
		this.mainService = mainService;
		this.deviceMessageHandler = messagehandler;
		this.deviceSettings = deviceSettings;
		transmitPackages = new ArrayList <WirePackage> ();
	}

	/**
	 * Only drops the thread references and does not stop them; stopWire checks wireThread, so it
	 * must run before this.
	 */
	public void destroy() {
		wireThread = null;
		readThread = null;
	}
	
	protected abstract Result connect();
	protected abstract Result disconnect();
	protected abstract void write(byte[] buffer) throws IOException;
	protected abstract int read(byte[] buffer) throws IOException;
	protected abstract void fillDeviceSettings(DeviceSettings deviceSettings);
	
	/**
	 * Does nothing while wireThread is set; stopWire does not clear it, so only destroy allows a
	 * new start.
	 */
	public void startWire() {
		if (wireThread == null) {
			readBufferCount = 0;
			MyLog.d("Wire", "Start");
			wireThread = new WireThread();
			wireThread.start();		
		}		
	}

	protected void stopWire() {
		if (wireThread != null) {
			wireThread.finish();
			disconnect();
		}
	}
	
	/**
	 * Posts result under message code 5, then stops the wire.
	 */
	protected void stopByError(Result result) {
		deviceMessageHandler.obtainMessage(5, -1, -1, result).sendToTarget();	
		stopWire();
	}

	/**
	 * Only queues the package; WireThread sends it later, in order.
	 */
	public void sendPackage(WirePackage wirePackage) {
		pushTransmitPackage(wirePackage);
	}
	
	private class WireThread extends Thread {
		private volatile boolean finish = false;
		private boolean finished = false;
		
		private WirePackage receivePackage = null;

		synchronized void finish() {
			finish = true;
		}
		
		synchronized boolean finished() {
			return finished;
		}
		
		private long timeForTimeOut;
		
		/**
		 * Wall-clock deadline. reseivePackage moves it to 200 ms ahead after each chunk, so a wait
		 * ends soon after data stops arriving.
		 */
		synchronized void resetTimeOut(long ms) {
			timeForTimeOut = Calendar.getInstance().getTimeInMillis() + ms;
		}
		
		synchronized boolean happenTimeOut() {
			return Calendar.getInstance().getTimeInMillis() > timeForTimeOut;
		}
		
		private synchronized void setReceivePackage(WirePackage receivePackage) {
			this.receivePackage = receivePackage;
		}
		
		private synchronized WirePackage getReceivePackage() {
			return receivePackage;
		}
		
		@SuppressLint("NewApi")
		@Override
		public void run() {
			Result r = connect();
			if (r.getResult()) {
				// connected
				readThread = new ReadThread();
				readThread.start();
				try {
					// After a 200 ms pause, anything read in the meantime is discarded, then a
					// message with no package is posted.
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				readBufferCount = 0;
				deviceMessageHandler.obtainMessage(MESSAGE_PACKAGE_RECEIVED).sendToTarget();
				// send transmit packages
				while (true) {
					if (finish) break;
					WirePackage queryPackage = popTransmitPackage();
					if (queryPackage != null) {
						// Odd commands expect no reply and are sent only once.
						if ((queryPackage.command & 0x01) == 1) {
							// no reply command
							transmitPackage(queryPackage);
						} else {
							// Each attempt waits until a reply arrives, the deadline passes or
							// finish is set.
							int trys = 3;
							while (trys > 0) {
								if (finish) break;
								setReceivePackage(null);
								transmitPackage(queryPackage);
								resetTimeOut(5000);
								// Polls every 10 ms because the reply is set from ReadThread.
								while (!happenTimeOut() && !finish && getReceivePackage() == null) {									
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
									}
								}
								if (getReceivePackage() != null) break;
								// no answer on command 0 with protocol 2: fall back to protocol 1
								if (queryPackage.command == 0) {
									// Trace for command 0: two silent attempts at version 2 take
									// trys from 3 to 2. The check then sets version 1 and trys to
									// 3, and the decrement leaves 2, so version 1 gets two more
									// attempts, four in all.
									if (wireVersion == 2) {
										if (trys == 2) {
											wireVersion = 1;
											trys = 3;
										}
									}
								}
								--trys;
							}
							// trys reaches 0 only after all attempts fail; a finish request leaves
							// it above 0 and nothing is posted.
							if (trys == 0) 
								deviceMessageHandler.obtainMessage(MESSAGE_NO_REPLY).sendToTarget();
						}
					} else 
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						break;
					}
				}
				// Reached only after finish; posts message code 6 once the transport is closed.
				disconnect();
				deviceMessageHandler.obtainMessage(6).sendToTarget();
				finished = true;
			} else {
				stopByError(r);
			}
		}
		
	}

	private class ReadThread extends Thread {
		private byte[] buffer = new byte[1024];
		private int bytes;
		
		@Override
		public void run() {
		  	try {
		  		while (true) {
		  	        // Blocks until the transport returns data or throws, and any exception ends
		  	        // the loop.
		  	        bytes = read( buffer );
					reseivePackage(buffer, bytes);
		  		}
			} catch (IOException e) {
		    }
		  	catch (Exception e) {
				MyLog.d("Wire", "ReadThread exception: " + e);
		    }
			// A local copy is read once; a lost connection is reported only when no finish was
			// requested.
			WireThread w = wireThread;
			if (w != null && w.finish) return;
			MyLog.d("Wire", "ReadThread IOException, disconnect message");
			stopByError(Result.Error(mainService.getString(R.string.error_connection_was_lost)));
		  }
	}
	
	/**
	 * Keeps at most one waiting package per command, and the newer one goes to the tail of the
	 * queue.
	 */
	private synchronized void pushTransmitPackage(WirePackage wirePackage) {
		// a queued package with the same command is replaced
		for (int i = 0; i<transmitPackages.size(); ++i) {
			if (transmitPackages.get(i).command == wirePackage.command) {
				transmitPackages.remove(i);
				break;
			}
		}
		transmitPackages.add(wirePackage);
	}
	
	private synchronized WirePackage popTransmitPackage() {
		if (transmitPackages.size() > 0) {
			WirePackage wirePackage = transmitPackages.get(0);
			transmitPackages.remove(0);
			return wirePackage;
		}
		return null;
	}
	
	private void transmitPackage(WirePackage wirePackage) {
		if (wireVersion == 1) {
			// Version 1 frame: length as two little-endian bytes, command, data, then a checksum
			// byte.
			byte [] buffer = new byte [wirePackage.count+4];
			int length = wirePackage.count+4;
			buffer[0] = (byte) length;
			int crc = length & 0xff;
			length >>= 8;
			buffer[1] = (byte) length;
			crc = (crc + (length & 0xff)) & 0xff;
			buffer[2] = (byte) wirePackage.command;
			crc = (crc + (wirePackage.command & 0xff)) & 0xff;
			for (int i = 0; i < wirePackage.count; ++i) {
				int dd = wirePackage.buffer[i];
				crc = (crc + (dd & 0xff)) & 0xff;
				buffer[3+i] = (byte) wirePackage.buffer[i];
			}
			// The checksum makes all bytes sum to 0 mod 256. Example: length 5, command 2 and one
			// data byte 0x10 sum to 23, so the last byte is 233, and 23 + 233 = 256.
			buffer[wirePackage.count+3] = (byte)((256 - crc) & 0xff);
			
			answerCommand = wirePackage.command;
			// An answercount of -1 leaves answerLength at 0, which accepts a reply of any length.
			if (wirePackage.answercount == -1) {
				answerLength = 0;
			} else
				answerLength = wirePackage.answercount + 4;
			try {
				write(buffer);
			} catch (IOException e) {
				stopByError(Result.Error(mainService.getString(R.string.error_connection_was_lost)));
			}
		} else
		if (wireVersion == 2) {
			// 0x55 + length (2 bytes) + command + data + crc (2 bytes)
			int length = wirePackage.count + 6;
			byte [] buffer = new byte [length];
			long crc = initCRC();
			int ptr = 0;
			int ch = PACKAGE_START_BYTE;
			crc = updateCRC(crc, ch);
			buffer[ptr++] = (byte) ch;
			ch = length & 0xff;				
			crc = updateCRC(crc, ch);
			buffer[ptr++] = (byte) ch;
			ch = (length >> 8) & 0xff;
			crc = updateCRC(crc, ch);
			buffer[ptr++] = (byte) ch;
			ch = wirePackage.command & 0xff;
			crc = updateCRC(crc, ch);
			buffer[ptr++] = (byte) ch;
			for (int i = 0; i < wirePackage.count; ++i) {
				ch = wirePackage.buffer[i] & 0xff;
				crc = updateCRC(crc, ch);
				buffer[ptr++] = (byte) ch;
			}
			ch = (int) (crc & 0xff);
			buffer[ptr++] = (byte) ch;
			ch = (int) ((crc >> 8) & 0xff);
			buffer[ptr++] = (byte) ch;
			
			// Only even commands wait for a reply, so only they change the expected reply.
			if ((wirePackage.command & 0x01) == 0) {
				answerCommand = wirePackage.command;
				if (wirePackage.answercount == -1) {
					answerLength = 0;
				} else
					answerLength = wirePackage.answercount + 6;
			}
					
			try {
				write(buffer);
			} catch (IOException e) {
				stopByError(Result.Error(mainService.getString(R.string.error_connection_was_lost)));
			}
		}
	}
	
	/**
	 * Reflected CRC-16 with polynomial 0xA001, fed one byte at a time from the initial 0xFFFF.
	 */
	private long updateCRC(long crc, int value) {
	    value&=0xFF;
	    crc=crc^value;
	    for (int j = 0; j<8; ++j) {
	      if ((crc&0x01) == 1) {
	        crc=(crc>>1)^0xA001;
	      } else {
	        crc=(crc>>1);
	      }
	    }
	    return crc;
	}
	
	private long initCRC() { return 0xFFFF; }
	
	private void reseivePackage(byte [] reseivebuffer, int bytes) {
		if (bytes == 0) return;
		int count = readBufferCount;		
		// Drops the oldest bytes to make room. Example: count 10000 and 500 new bytes give offset
		// 260, so 9740 bytes are kept and the total becomes 10240.
		if (count + bytes > WIRE_MAX_READ_BUFFER) {
			int offset = count+bytes-WIRE_MAX_READ_BUFFER;
			for (int i = 0; i < count-offset; ++i) {
				readBuffer[i] = readBuffer[i+offset];
			}
			count -= offset;
			if (count<0) count = 0;
		}
		for (int i = 0; i<bytes; ++i) {
			// Converts signed bytes to 0..255, so -1 is stored as 255.
			readBuffer[count+i] = (short)((reseivebuffer[i]>=0)?(short)reseivebuffer[i]:(short)reseivebuffer[i]+(short)256);
		}
		readBufferCount = count + bytes;
		if (wireVersion == 1) {
			int shift = 0;
			// Drops leading bytes while the first two held bytes are both zero.
			while (readBufferCount > shift+1 && readBuffer[shift] == 0 && readBuffer[shift+1] == 0) {
				++shift;
			}
			if (shift > 0) {
				for (int i = 0; i < readBufferCount - shift; ++i) {
					readBuffer[i] = readBuffer[i+shift];
				}
				readBufferCount -= shift;
				count -= shift;
				if (count<0) count = 0;				
			}
			for (int startoffset = 0; startoffset <= readBufferCount - 4; ++startoffset) {
				// The frame length is read from two little-endian bytes at the candidate start.
				int len = readBuffer[startoffset] + readBuffer[startoffset+1]*256;
				if (len == answerLength || answerLength == 0) {
					if (len >= 4) {
						if (readBuffer[startoffset+2] == answerCommand) {
							// The frame must end past count, the fill level before this chunk, and
							// inside the buffer.
							if (startoffset + len > count && startoffset + len <= readBufferCount) {
								// возможно найден пакет. Проверяем контрольную сумму. надо проверять весь пакет
								int crc = 0;
								// Summing the whole frame, including its checksum byte, gives 0
								// for an intact frame.
								for (int i = startoffset; i < startoffset+len; ++i) {
									crc = (crc + (readBuffer[i] & 0xff)) & 0xff;
								}
								if (crc == 0) {
									// принимаем пакет
									WirePackage rp = new WirePackage();
									// A frame too large for a WirePackage is skipped.
									if (len-4 > rp.buffer.length) continue;
									rp.count = len-4;
									rp.command = readBuffer[startoffset+2];
									for (int i = 0; i < rp.count; ++i) {
										rp.buffer[i] = readBuffer[i+3+startoffset];
									}
									// сдвигаем буфер приема, он больше не нужен
									int offset = startoffset + len;
									for (int i = 0; i < readBufferCount - offset; ++i) {
										readBuffer[i] = readBuffer[i+offset];
									}
									readBufferCount -= offset;
									count -= offset;
									if (count < 0) count = 0;
									// After the buffer shifts, -1 makes the loop's increment
									// restart the scan at index 0.
									startoffset = -1;
									// отсылаем в сообщении
									wireThread.setReceivePackage(rp);
									MyLog.d("Wire", "Receive package ver.1: OK");
									deviceMessageHandler.obtainMessage(2, -1, -1, rp).sendToTarget();
								}
							}
						}
						
					}
				}
			}
		} else
		if (wireVersion == 2) {
			// убираем все до первого байта 0x55
			int startindex = 0;
			for (; startindex < readBufferCount; ++startindex) {
				if (readBuffer[startindex] == 0x55) break;
			}
			if (startindex > 0) {
				for (int i = 0; i < readBufferCount - startindex; ++i) {
					readBuffer[i] = readBuffer[i+startindex];
				}
				readBufferCount -= startindex;
			}
			// анализируем
			for (int startoffset = 0; startoffset <= readBufferCount - 6; ++startoffset) {
				if (readBuffer[startoffset] != 0x55) continue;
				int len = readBuffer[startoffset+1] + readBuffer[startoffset+2]*256;
				// Frames shorter than the 6 framing bytes, or not yet fully received, are skipped;
				// a partial frame stays for the next chunk.
				if (len < 6) continue;
				if (startoffset + len > readBufferCount) continue;
				int command = readBuffer[startoffset+3];
				boolean b = false;
				// An even command must match the pending request and its length; an odd command is
				// always accepted.
				if ((command & 0x01) == 0) {
					if (command == answerCommand) {
						if (len == answerLength || answerLength == 0) b = true;
					}
				} else b = true;
				if (!b) continue;
				// check CRC
				long crc = initCRC();
				// Running the CRC over the whole frame, including its CRC bytes stored low byte
				// first, gives 0 for an intact frame.
				for (int i = startoffset; i < startoffset+len; ++i) {
					crc = updateCRC(crc, ((int)readBuffer[i] & 0xff));
				}
				if (crc != 0) continue;
				// принимаем пакет				
				WirePackage rp = new WirePackage();
				if (len-6 > rp.buffer.length) continue;
				rp.count = len-6;
				rp.command = readBuffer[startoffset+3];
				for (int i = 0; i < rp.count; ++i) {
					rp.buffer[i] = readBuffer[i+4+startoffset];
				}
				// сдвигаем буфер приема, он больше не нужен
				int offset = startoffset + len;
				for (int i = 0; i < readBufferCount - offset; ++i) {
					readBuffer[i] = readBuffer[i+offset];
				}
				readBufferCount -= offset;
				startoffset = -1;
				// отсылаем в сообщении
				if ((rp.command&0x01) == 0) wireThread.setReceivePackage(rp);
				MyLog.d("Wire", "Receive package ver.1: OK");
				deviceMessageHandler.obtainMessage(2, -1, -1, rp).sendToTarget();
			}
		}
		// Runs after each chunk, so a pending wait expires 200 ms after the latest data.
		wireThread.resetTimeOut(200);		
	}
	
}
