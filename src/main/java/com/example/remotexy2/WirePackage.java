package com.example.remotexy2;

// Пакет данных команды: код команды и буфер байтов
public class WirePackage {

	static final int UNKNOWN = -1;

	public short[] buffer;
	public int index; 		
	public int count;
	public short command;	// код команды
	public int answercount;

	public WirePackage()
	{
		// Fixed 10240 entries; writing past the end throws.
		buffer = new short[10240];
		answercount = UNKNOWN;
		ResetIndex();
	}

	// Начата запись команды		
	public void CreateCommand(int _command, int _answercount)
	{
		ResetIndex();
		command = (short)_command;
		answercount = _answercount;
		count = 0;
	}

	// Сброс счетчика
	public void ResetIndex()
	{
		index = 0;
	}
	
	// Запись байта
	public void addNextByte(short c)
	{
		// Signed bytes are stored as 0..255, so -1 becomes 255.
		if (c < 0) c = (short)(c+256);
		buffer[index++] = c;
		// count is the highest index written; rewinding and rewriting never shrinks it.
		if (count < index) count = index;
	}	
	
	// Чтение байта
	public short getNextByte()
	{
		return buffer[index++];
	}
	
	public short getByte()
	{
		return buffer[index];
	}

	public String getStringBytes()
	{
		String s = "";
		for (int i=0; i<count; i++)
		{
			// Decimal values run together without separators.
			s = s + buffer[i];
		}
		return s;
	}

}
