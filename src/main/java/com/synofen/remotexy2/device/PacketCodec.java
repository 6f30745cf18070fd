/*
 * Frames and unframes command packets in two wire formats, and keeps the payload of the current
 * packet in one shared byte list. To send, callers append payload bytes with addByte, then
 * sendPacket wraps the list in a V1 or V2 frame and writes it. To receive, receivePacket clears
 * the list, polls the stream's read buffer until a packet with the wanted command arrives, and
 * copies that packet's payload into the list. The payload is then read in order through readByte,
 * readWord, readFloat and readString, which all advance the shared readPos.
 */
package com.synofen.remotexy2.device;

import com.synofen.remotexy2.r.Result;
import com.synofen.remotexy2.connection.PacketStream;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;

public class PacketCodec {

	public enum ProtocolVersion { UNKNOWN, V1, V2 };

	/**
	 * Chooses the frame layout for both sending and receiving; UNKNOWN makes both return an error.
	 */
	ProtocolVersion version;

	/**
	 * Holds payload bytes only, without header or check bytes: the outgoing payload before
	 * sendPacket, and the incoming payload after receivePacket. Only receivePacket and release
	 * empty it.
	 */
	private ArrayList<Short> buffer;

	private int command = 0;

	/**
	 * Wall-clock milliseconds of the last accepted packet, 0 until one arrives.
	 */
	long lastReceived = 0;

	public static short START_BYTE = 0x55;

	/**
	 * Index of the next payload byte for the read methods; peekByte leaves it unchanged.
	 */
	public int readPos;

//--------------------------------------------------------

	public PacketCodec(ProtocolVersion version) {
		this.version = version;
		buffer = new ArrayList<Short>();
		resetReadPos();
	}

//--------------------------------------------------------

	// CRC-16 step, polynomial 0xA001
	private long updateCrc(long crc, int value) {
		// Only the low byte of value enters the CRC, so a value above 255 is treated as its low
		// byte.
		long c;
	    c = (crc ^ (value & 0xff)) & 0xffffffffL;
	    for (int i = 0; i < 8; i++) {
	        int b = (int) (c & 0x01);
	        c = c >> 1;
	        if (b != 0) c ^= 0x0000A001;
	    }
	    return c;
	}

	/**
	 * With this start value, running the CRC over an intact V2 frame, including its two trailing
	 * CRC bytes appended low byte first, ends at 0, which receivePacket checks.
	 */
	private long initCrc() {
	    return 0xffff;
	}

//--------------------------------------------------------

	public Result receivePacket(
			PacketStream in,
			int cmd,
			int cmdMask,
			int len,
			double timeout,
			Device device) {
		// Waits for a matching packet and removes it, plus any bytes before it, from in.readBuffer. len
		// is the payload length, or -1 for any length. cmdMask applies to V2 only. readPos is left
		// unchanged, so call resetReadPos before reading the payload.
		this.buffer.clear();
		// timeLimit is an idle limit that is pushed forward whenever new data arrives; hardLimit
		// caps the whole wait at ten times timeout. For example, timeout 0.5 gives up after 500 ms
		// without new bytes, or after 5000 ms overall.
		long timeLimit = System.currentTimeMillis() + (long)(timeout * 1000);
		long hardLimit = System.currentTimeMillis() + 10 * (long)(timeout * 1000);
		// The buffer is scanned only when readCount differs from the previous poll, so unchanged
		// data is not rescanned every millisecond.
		int oldcnt = -1;
		int i, k, cmdpos, pktlen, crclen;
		// V1 only: marks the end of data already scanned. A candidate must end past it, because
		// candidates ending earlier were already rejected.
		int pos = 0;
		long crc;
		while ((timeLimit >= System.currentTimeMillis()) && (hardLimit >= System.currentTimeMillis())) {
			if (!in.getResult().isSuccess())
				return in.getResult();
			int cnt;
			// All reads and shifts of readBuffer and readCount happen under in.lock, so any other
			// code holding that lock sees the buffer only between compactions.
			synchronized(in.lock) {
				cnt = in.readCount;
				if (in.readCount > 0 && in.readCount != oldcnt) {
					timeLimit = System.currentTimeMillis() + (long)(timeout * 1000);
					if (this.version == ProtocolVersion.V1) {

						// drop leading zero pairs
						int zeros = 0;
						// Drops leading zeros until fewer than two zeros lead; for example,
						// 0,0,0,5 gives zeros = 2 and leaves 0,5.
						while (in.readCount > (zeros + 1) && in.readBuffer[zeros] == 0 && in.readBuffer[zeros + 1] == 0)
							zeros++;
						cmdpos = 2;
						if (zeros > 0) {
							for (k = 0; k < in.readCount - zeros; k++)
								in.readBuffer[k] = in.readBuffer[k + zeros];
							in.readCount -= zeros;
							// pos moves back by the same amount so that it still marks the same
							// data.
							pos -= zeros;
							if (pos < 0)
								pos = 0;
						}
						// A V1 frame is a 2-byte little-endian total length, the command, the
						// payload and one check byte, so it is at least 4 bytes; len 3 means
						// pktlen 7.
						for (i = 0; i <= in.readCount - (2 + 2); i++) {
							pktlen = in.readBuffer[i] + in.readBuffer[i + 1] * 256;
							if ((pktlen == (len + 4) || len == -1) && (pktlen >= 4) && (in.readBuffer[i + cmdpos] == cmd)) {
								// The candidate must lie fully within the received data and must
								// reach beyond what earlier passes scanned.
								if ((i + pktlen) > pos && (i + pktlen) <= in.readCount) {
									// byte sum of the whole packet must be 0 modulo 256
									BigInteger sum = BigInteger.valueOf(0);
									for (k = i; k < i + pktlen; k++)
										sum = sum.add(BigInteger.valueOf(in.readBuffer[k]));
									int crcval = sum.intValue() & 0xff;
									if (crcval == 0) {
										this.command = in.readBuffer[i + cmdpos];
										// The payload runs from i+3 up to the byte before the
										// final check byte.
										for (k = i + 3; k < i + pktlen - 1; k++)
											buffer.add(in.readBuffer[k]);
										// Removes the packet and everything before it by shifting
										// the remaining bytes to the front.
										for (k = 0; k < in.readCount - (i + pktlen); k++)
											in.readBuffer[k] = in.readBuffer[k + i + pktlen];
										in.readCount -= i + pktlen;
										lastReceived = System.currentTimeMillis();
										return Result.success();
									}
								}
							}
						}
						pos = in.readCount;
						
					} else if (this.version == ProtocolVersion.V2) {
						
						cmdpos = 3;
						crclen = 2;
						
						// skip everything before the first start byte
						i = 0;
						// Bytes before the first start byte are removed for good, even when no
						// packet completes in this pass.
						while (in.readCount > i && in.readBuffer[i] != START_BYTE)
							i++;
						if (i > 0) {
							for (k = 0; k < in.readCount - i; k++)
								in.readBuffer[k] = in.readBuffer[k + i];
							in.readCount -= i;
						}
						// A V2 frame is START_BYTE, a 2-byte little-endian total length, the
						// command, the payload and a 2-byte CRC, so it is at least 6 bytes; the
						// loop stops where fewer than 6 bytes remain.
						for (i = 0; i <= in.readCount - (1 + 2 + 1 + crclen); i++) {
							if (in.readBuffer[i] == START_BYTE) {
								pktlen = in.readBuffer[i + 1] + in.readBuffer[i + 2] * 256;
								if (pktlen >= 1 + 2 + 1 + crclen) {
									if ((i + pktlen) <= in.readCount) {
										// The command byte is compared after masking; for example,
										// mask 0x7F lets byte 0x81 match cmd 0x01. The length must
										// equal len+6 unless len is -1.
										if ((in.readBuffer[i + cmdpos] & cmdMask) == cmd && (pktlen == (len + 1 + 2 + 1 + crclen) || len == -1)) {
											crc = initCrc();
											for (k = i; k < i + pktlen; k++)
												crc = updateCrc(crc, in.readBuffer[k]);
											if (crc == 0) {
												this.command = in.readBuffer[i + cmdpos];
												// The payload runs from i+4 up to the byte before
												// the two CRC bytes.
												for (k = i + 4; k < i + pktlen - crclen; k++)
													buffer.add(in.readBuffer[k]);
												for (k = 0; k < in.readCount - (i + pktlen); k++)
													in.readBuffer[k] = in.readBuffer[k + i + pktlen];
												in.readCount -= i + pktlen;
												lastReceived = System.currentTimeMillis();
												return Result.success();
											}
										}
									}
								}
							}
						}
						
					} else {
						Result result = Result.error("Unknown protocol version");
						device.log(result.getMessage());
						return result;
					}
				}
			}
			// Checked after each poll, outside the lock. An interrupted sleep is ignored, so only
			// a timeout, a stream error or shouldStop ends the wait.
			if (device.shouldStop())
				return Result.cancelled();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				}
			oldcnt = cnt;
		}

		Result result = Result.error("Read timeout error");
		device.log(result.getMessage());
		return result;
			
	}
	
//--------------------------------------------------------

	public Result sendPacket(PacketStream out, int cmd, Device device) {
		// A stream already in error is reported before any frame is built.
		if (!out.getResult().isSuccess())
			return out.getResult();
		
		if (this.version == ProtocolVersion.V1) {
			
			int i, pktlen, cmdpos;
			byte buff[];
			int crc = 0;
			
			cmdpos = 3;
			// pktlen is the payload plus 4. The check byte is 256 minus the low byte of the sum of
			// all other bytes, so the frame sums to 0 modulo 256; cmd 1 with payload {2} gives sum
			// 5+0+1+2 = 8 and check 248.
			pktlen = buffer.size() + 4;
			buff = new byte[pktlen];
			crc += pktlen & 0x000000FF;
			buff[0] = (byte)(pktlen & 0xFF);
			crc += (pktlen >> 8) & 0x000000FF;
			buff[1] = (byte)((pktlen >> 8) & 0xFF);
			crc += cmd;
			buff[2] = (byte)(cmd & 0xFF);
			
			for (i = 0; i < buffer.size(); i++) {
				crc += buffer.get(i);
				buff[cmdpos + i] = (byte)(buffer.get(i) & 0xFF);
			}

			crc = crc & 0xFF;
			crc = 256 - crc;
			buff[pktlen - 1] = (byte)((crc) & 0xFF);

			return out.write(buff);

		} else if (this.version == ProtocolVersion.V2) {

			int cmdpos, crclen, i, pktlen;
			byte buff[];
			long crc;

			cmdpos = 3;
			crclen = 2;

			// pktlen is the payload plus 6. The CRC covers the start byte through the last payload
			// byte and is appended low byte first.
			pktlen = buffer.size() + 1 + 2 + 1 + crclen;
			buff = new byte[pktlen];
			crc = initCrc();
			crc = updateCrc(crc, START_BYTE);
			buff[0] = (byte)(START_BYTE & 0xFF);
			crc = updateCrc(crc, pktlen & 0xFF);
			buff[1] = (byte)(pktlen & 0xFF);
			crc = updateCrc(crc, (pktlen >> 8) & 0xFF);
			buff[2] = (byte)((pktlen >> 8) & 0xFF);
			crc = updateCrc(crc, cmd);
			buff[3] = (byte)(cmd & 0xFF);
			
			for (i = 0; i < buffer.size(); i++) {
				crc = updateCrc(crc, buffer.get(i));
				buff[cmdpos + 1 + i] = (byte)(buffer.get(i) & 0xFF);
			}

			buff[pktlen - 2] = (byte)(crc & 0xFF);
			buff[pktlen - 1] = (byte)((crc >> 8) & 0xFF);

			return out.write(buff);

		} else {
			Result result = Result.error("Unknown protocol version");
			device.log(result.getMessage());
			return result;
		}
		
	}

//--------------------------------------------------------

	public void release() {
		// Afterwards buffer is null, so any later call that touches it throws
		// NullPointerException; call this last.
		buffer.clear();
		buffer = null;
	}

//--------------------------------------------------------

	public void addByte(short value) {
		// Maps negative signed-byte values into 0..255, for example -1 to 255; values above 255
		// are stored unchanged.
		if (value < 0)
			value += 256;
		buffer.add(value);
	}

//--------------------------------------------------------
	
	public int getCommand() {
		return this.command;
	}
	
//--------------------------------------------------------

	public Short peekByte() {
		// Returns null at the end of the payload.
		if (readPos < buffer.size())
			return buffer.get(readPos);
		else
			return null;
	}
	
//--------------------------------------------------------

	public Short readByte() {
		if (readPos < buffer.size())
			return buffer.get(readPos++);
		else
			return null;
	}

//--------------------------------------------------------

	public Float readFloat() {
		// Assembles 4 little-endian bytes into IEEE 754 float bits. Bytes read before a missing
		// one stay consumed.
		int i;
		int val = 0;
		int shift = 0;
		Short b;
		for (i = 0; i < 4; i++) {
			b = readByte();
			if (b == null)
				return null;
			val |= (b << shift);
			shift += 8;
		}
		return Float.intBitsToFloat(val);
	}

//--------------------------------------------------------

	public Integer readWord() {
		// Little-endian: 0x34, 0x12 gives 4660. If the high byte is missing, the low byte stays
		// consumed.
		Short l = readByte();
		if (l == null) 
			return null;
		Short h = readByte();
		if (h == null) 
			return null;
		return l + h * 256;
	}
	
//--------------------------------------------------------

	public long getLastReceived() {
		return this.lastReceived;
	}
	
//--------------------------------------------------------

	public String readString() {
		// Looks for a zero terminator without moving readPos; if there is none, it returns null
		// and readPos is unchanged. Otherwise it decodes the bytes as UTF-8 and moves past the
		// terminator, so 'A','B',0 gives "AB" and advances readPos by 3.
		int pos = this.readPos;
		int len = 0;
		while (pos < buffer.size() && buffer.get(pos) != 0) {
			len++;
			pos++;
		}
		if (pos >= buffer.size())
			return null;
		if (len == 0) {
			this.readPos++;
			return "";
		}
		byte[] buff = new byte[len];
		for (int i = 0; i < len; i++)
			buff[i] = buffer.get(this.readPos++).byteValue();
		this.readPos++;
		String ret;
		try {
			ret = new String(buff, 0, len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset.
			ret = new String(buff, 0, len);
		}
		return ret;
	}
	
//--------------------------------------------------------
	
	public void resetReadPos() {
		this.readPos = 0;		
	}
	
//--------------------------------------------------------
	
}
