/*
 * Implements the board exchanges as request–reply packets through PacketCodec, in the order of
 * device.variables. Each exchange builds a codec, sends a command, waits for the reply and
 * releases the codec on every path. A reply that fails while the link is still healthy is retried,
 * up to RETRYCOUNT times. Cancellation or a failed link returns at once. When every try runs out,
 * the result is "Board not reply." and is also logged. The changed flag links the exchanges:
 * receiveStatus sets it, receiveVariables clears it, and sendVariables does nothing while it is
 * set.
 */
package com.synofen.remotexy2.protocol;

import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.connection.PacketStream;
import com.synofen.remotexy2.r.Result;
import com.synofen.remotexy2.variable.Variable;

import java.util.ArrayList;

public class DefaultBoardProtocol extends BoardProtocol {
	/**
	 * Number of attempts per exchange; a failed send returns at once and is not retried.
	 */
	final static int RETRYCOUNT = 4;
	/**
	 * Reply timeout in seconds, shared by all instances because it is static.
	 */
	static float timeoutSec = 5.0f;
	
	
	public DefaultBoardProtocol(Device device) {
		super(device);
	}
	
	
	@Override
	public Result receiveStatus(PacketStream link) {
		Result result;
		PacketCodec codec;
		int i, dataSize = 0;
		// The reply size is the sum of input sizes: inputs of 1 and 2 bytes expect 3.
		for(i = 0; i < device.variables.size(); ++i) dataSize += device.variables.get(i).getInputSize();
		
		for(i = 1; i <= RETRYCOUNT; ++i) {
			codec = new PacketCodec(device.boardType);
			
			result = codec.sendPacket(link, 192, device);
			if(!result.isSuccess()) {
				codec.release();
				return result;
			}	
				
			result = codec.receivePacket(link, 192, 252, dataSize, timeoutSec, device);
			if(!result.isSuccess()) {
				boolean cancelled = result.isCancelled();
				codec.release();
				if(cancelled) return result;
				if(!link.getResult().isSuccess()) return link.getResult();

				continue;
			}
			
			codec.resetReadPos();

			for(i = 0; i < device.variables.size(); ++i) {
				Variable command = device.variables.get(i);
				// Only variables with input data are read from the reply; the others are skipped.
				if(command.getInputSize() > 0) {
					boolean success = command.readFrom(codec, this);
					if(!success) { codec.release(); return Result.error("Error received package"); }
				}
			}
						
			// Bit 0 of the reply command marks a board-side change.
			if((codec.getCommand() & 1) != 0) changed = true;

			codec.release();
			return Result.success();
		}
		
		result = Result.error("Board not reply.");
		device.log(result.getMessage());
		return result;
	}

	
	@Override
	public Result receiveVariables(PacketStream link, boolean force) {
		Result result;
		PacketCodec codec;
		int i, retry, receiveCmd;
		int inp_size = 0, out_size = 0, data_size;
		

		for(i = 0; i < device.variables.size(); ++i) {
			Variable command = device.variables.get(i);
			inp_size += command.getInputSize();
			out_size += command.getOutputSize();
		}
		data_size = inp_size + out_size;
		
		// With no variable data there is nothing to exchange, so it succeeds without touching the
		// link, and changed is left unchanged.
		if(data_size == 0) return Result.success();

		for(retry = 1; retry <= RETRYCOUNT; ++retry) {
			if(force) device.log(retry == 1 ? "Receiving variables..." : "Receiving variables, try " + retry + " ...");
			
			float timeout;
			PacketCodec.ProtocolVersion protocolVersion;
			// Trace for an unknown board type: tries 1 and 2 use V2 with 1 s, try 3 uses V1 with
			// the full timeout, and try 4 uses V2 with the full timeout.
			if(device.boardType != PacketCodec.ProtocolVersion.UNKNOWN) {
				protocolVersion = device.boardType;
				timeout = timeoutSec;
			}
			else {
				if(retry == 3)
					protocolVersion = PacketCodec.ProtocolVersion.V1;
				else
					protocolVersion = PacketCodec.ProtocolVersion.V2;
				
				timeout = (retry <= 2) ? 1.0f : timeoutSec;				
			}

			codec = new PacketCodec(protocolVersion);

			result = codec.sendPacket(link, 64, device);
			if(!result.isSuccess()) {
				codec.release();
				return result;
			}
				
			result = codec.receivePacket(link, 64, 255, data_size, timeout, device);
			if(!result.isSuccess()) {
				boolean cancelled = result.isCancelled();
				codec.release();
				if(cancelled) return result;
				if(!link.getResult().isSuccess()) return link.getResult();

				continue;
			}

			codec.resetReadPos();

			for(i = 0; i < device.variables.size(); ++i) {
				Variable command = device.variables.get(i);
				// Every variable reads in list order, so the list must match the board's layout.
				boolean success = command.readFrom(codec, this);
				if(!success) { codec.release(); return Result.error("Error received package"); }
			}

			codec.release();
			
			// Cleared only after a full read succeeds, which lets sendVariables run again.
			changed = false;

			return Result.success();
		}
		
		result = Result.error("Board not reply.");
		device.log(result.getMessage());
		return result;
	}
	
	
	@Override
	public Result registerCloud(PacketStream link) {
		int i;
		Result result;
		PacketCodec codec;

		device.log("Registering on the cloud server...");
		// Cloud links always use V2.
		device.boardType = PacketCodec.ProtocolVersion.V2;
		codec = new PacketCodec(device.boardType);

		codec.addByte((short) 0x11);
		codec.addByte((short) 0);
		
		// getBytes uses the platform default charset. The token is cut off or zero-padded to
		// exactly 32 bytes.
		byte[] idBytes = device.settings.cloudToken.getBytes();
		for(i = 0; i < 32; ++i) {
			if(i < idBytes.length) codec.addByte(idBytes[i]);
			else codec.addByte((short) 0);
		}
		
		result = codec.sendPacket(link, 0x12, device);
		if(!result.isSuccess()) {
			codec.release();
			return result;
		}
			
		result = codec.receivePacket(link, 0x12, 0xff, 1, timeoutSec, device);
		if(!result.isSuccess()) {
			boolean cancelled = result.isCancelled();
			codec.release();
			if(cancelled) return result;
			if(!link.getResult().isSuccess()) return link.getResult();

			result = Result.error("Cloud server did not respond");
			device.log(result.getMessage());
			return result;
		}

		codec.resetReadPos();
		Short replyCode = codec.readByte();
		codec.release();
			
		// A reply without a readable byte counts as a failed request.
		if(replyCode == null) {
			result = Result.error("Cloud server responded: request failed");
			device.log(result.getMessage());
			return result;
		}
			
		// Only reply code 0 succeeds; codes 1 to 3 have their own errors, and any other code is
		// reported as a number.
		if(replyCode == 0) device.log("Cloud server responded: board connected");
		else if(replyCode == 1) {
			device.log("Cloud server responded: unknown token " + device.settings.cloudToken);
			return Result.error("Token did not register on the cloud server");
		}
		else if(replyCode == 2) {
			device.log("Cloud server responded: board not connected");
			return Result.error("Board not connected to the cloud server");
		}
		else if(replyCode == 3) {
			device.log("Cloud server responded: board already used");
			return Result.error("Board already used by another app");
		}
		else {
			result = Result.error("Cloud server responded: error " + replyCode);
			device.log(result.getMessage());
			return result;
		}

		return Result.success();
	}

	
	@Override
	public Result sendVariables(PacketStream link) {
		int retry, data_size = 0;
		Variable output;
		Boolean written = false;
		ArrayList<Variable> listOutput = new ArrayList<Variable>();
		Result result;
		PacketCodec codec;
	
		// While the board has a pending change, the full read must happen first, so nothing is
		// sent.
		if(changed) return Result.success();
		
		for(Variable command : device.variables) {
			int size = command.getOutputSize();
			if(size > 0) {
				data_size += size;				
				written |= command.isEnabled();
				listOutput.add(command);
			}
		}

		if(data_size == 0) return Result.success();
		// Sends only when at least one output variable is enabled, but then every output variable
		// is written.
		if(!written) return Result.success();

		for(retry = 1; retry <= RETRYCOUNT; ++retry) {			
			codec = new PacketCodec(device.boardType);

			for(Variable command : listOutput) {
				output = command;
				// Each variable is marked before being written and is unmarked only after the
				// board acknowledges the packet.
				output.mark();
				output.writeTo(codec);
			}
			
			result = codec.sendPacket(link, 0x80, device);
			if(!result.isSuccess()) {
				codec.release();
				return result;
			}

			// The reply is expected to carry no data.
			result = codec.receivePacket(link, 0x80, 255, 0, timeoutSec, device);
			
			if(!result.isSuccess()) {
				boolean cancelled = result.isCancelled();
				codec.release();
				if(cancelled) return result;
				if(!link.getResult().isSuccess()) return link.getResult();

				continue;
			}
		
			codec.release();

			for(Variable command : listOutput) {
				output = command;
				output.clearMark();
			}
				
			return Result.success();
		}
		
		result = Result.error("Board not reply.");
		device.log(result.getMessage());
		return result;
	}
}
