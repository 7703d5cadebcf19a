/*
 * Keeps one shared high-score table of up to 25 name and score pairs, plus a single user's name,
 * email, password, level and highest level, stored as record 1 of an RMS record store. getInstance
 * creates the instance once, and its constructor loads the record right away. load creates the
 * store with an empty first record when it has none; otherwise it decodes record 1 and sorts the
 * scores in descending order. addScore sorts, inserts or replaces an entry, then calls save, which
 * re-encodes everything into record 1. save opens the store without creating it, so it relies on
 * load having run first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScoreStore
{
	/**
	 * Created on the first getInstance call; the method is synchronized so that concurrent first
	 * calls create only one instance.
	 */
	private static HighScoreStore instance;
	
	/**
	 * Number of entries, written first in the record; addScore resets it to the count of leading
	 * non-null names before inserting.
	 */
	public byte count = 0;
	/**
	 * Parallel to scores: slot i holds the name for scores[i], with a fixed capacity of 25.
	 */
	public String[] names = new String[25];
	public int[] scores = new int[25];
	public String userName;
	public String password;
	public String email;
	public int level;
	public int highestLevel = 0;
	
	/**
	 * The midlet is passed to the constructor only on the first call; later calls return the
	 * existing instance.
	 */
	public static synchronized HighScoreStore getInstance(MIDlet midlet) throws IOException, RecordStoreException
	{
		if (instance == null) {
			instance = new HighScoreStore(midlet);
		}
		return instance;
	}
	
	private HighScoreStore(MIDlet midlet) throws IOException, RecordStoreException
	{
		load();
	}
	
	public final void registerUser(String userName, String email, String password, int level)
	{
		System.out.println("in register user " + userName);
		this.userName = userName;
		this.email = email;
		this.password = password;
		this.level = level;
	}
	
	/**
	 * A user counts as registered only when level is nonzero, so registerUser with level 0 leaves
	 * isRegistered false.
	 */
	public final boolean isRegistered()
	{
		if (this.level == 0) {		
			return false;
		} else {
			return true;
		}
	}
	
	private synchronized void load() throws IOException, RecordStoreException
	{
		RecordStore rs = null;
		DataInputStream dis = null;
		try {
			// The true flag creates the store if it is missing; adding an empty record then
			// ensures record 1 exists for save's setRecord.
			rs = RecordStore.openRecordStore("eggnbasket", true);
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(null, 0, 0);
			}
			else
			{
				byte[] record = rs.getRecord(1);
				if (record != null)
				{
					dis = new DataInputStream(new ByteArrayInputStream(record));
					// The entry count is read as an int and narrowed to a byte; it sets how many
					// name and score pairs the loop reads.
					byte remaining = (byte)dis.readInt();
					this.count = remaining;
					int index = 0;
					boolean reading = true;
					// Each pass reads one pair while remaining is above zero; the pass that finds
					// zero sorts the table, reads the user fields and ends the loop.
					while (reading)
					{
						reading = remaining > 0;
						if (!reading)
						{
							// number of filled slots, up to 25
							int filled = 0;
							while (this.names[filled] != null)
							{
								filled++;
								if (filled == 25)
								{
									break;
								}
							}
							// Exchange sort in descending score order that swaps names along with
							// scores, e.g. 5, 9, 7 becomes 9, 5, 7 and then 9, 7, 5.
							for (int i = 0; i < filled - 1; ++i)
							{
								for (int j = i + 1; j < filled; ++j)
								{
									if (this.scores[j] > this.scores[i])
									{
										int tmpScore = this.scores[i];
										this.scores[i] = this.scores[j];
										this.scores[j] = tmpScore;
										String tmpName = this.names[i];
										this.names[i] = this.names[j];
										this.names[j] = tmpName;
									}
								}
							}
							// If the record ends before these fields, the exception is ignored and
							// any unread fields keep their current values.
							try	{
								// Each optional string is preceded by a presence flag, matching
								// the order save writes them in.
								if (dis.readBoolean()) {
									this.userName = dis.readUTF();
								}
								if (dis.readBoolean()) {
									this.email = dis.readUTF();
								}
								if (dis.readBoolean()) {
									this.password = dis.readUTF();
								}				
								System.out.println("in prefs" +this.userName);
								this.level = dis.readInt();
								this.highestLevel = dis.readInt();
							} catch (Exception e) {
								// do nothing
							}
						}
						else
						{
							this.names[index] = dis.readUTF();
							// Scores are stored as decimal text and parsed back to ints.
							this.scores[index] = Integer.parseInt(dis.readUTF());
							index++;
							remaining--;
						}
					}
				}
			}
		} finally {
			if (dis != null) {
				try { dis.close(); } catch (Exception e) { } 
			}
			if (rs != null) {
				try {rs.closeRecordStore();} catch (Exception e) { } 
			}
		}
	}
	
	public final synchronized void save() throws IOException, RecordStoreException
	{
		RecordStore rs = null;		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(buffer);
		try
		{
			// Record layout: int count, then that many pairs of UTF name and UTF score text, then
			// a boolean with an optional UTF user name, the same for email and password, then the
			// level and highestLevel ints.
			dos.writeInt(this.count);
			// Only non-null slots are written, in array order.
			for (int i = 0; i < 25; ++i)
			{
				if (this.names[i] != null)
				{
					dos.writeUTF(this.names[i]);
					dos.writeUTF(Integer.toString(this.scores[i]));
				}
			}
	
			if (this.userName == null) {
				dos.writeBoolean(false);
			} else {
				dos.writeBoolean(true);
				dos.writeUTF(this.userName);
			}
			dos.writeBoolean(this.email != null);
			if (this.email != null) {
				dos.writeUTF(this.email);
			}
			dos.writeBoolean(this.password != null);
			if (this.password != null) {
				dos.writeUTF(this.password);
			}	
			System.out.println("in presfa save " +this.userName);
			dos.writeInt(this.level);
			dos.writeInt(this.highestLevel);
			//store to RMS.
			byte[] bytes = buffer.toByteArray();
			// The false flag means the store must already exist; if it does not, the call throws a
			// RecordStoreException.
			rs = RecordStore.openRecordStore("eggnbasket", false);
			rs.setRecord(1, bytes, 0, bytes.length);
		}
		finally
		{
			try {dos.close(); } catch (Exception e) { }
			if (rs != null) {
				try {rs.closeRecordStore(); } catch (Exception e) { }
			}
		}
	}
	
	public final synchronized void addScore(String name, int score)
	{
		byte filled = 0;
		while (this.names[filled] != null)
		{
			filled++;
			if (filled == 25)
			{
				break;
			}
		}
		// Sorting first puts the lowest score in slot 24 once the table is full.
		for (int i = 0; i < filled - 1; ++i)
		for (int j = i + 1; j < filled; ++j)
		if (this.scores[j] > this.scores[i])
		{
			int tmpScore = this.scores[i];
			this.scores[i] = this.scores[j];
			this.scores[j] = tmpScore;
			String tmpName = this.names[i];
			this.names[i] = this.names[j];
			this.names[j] = tmpName;
		}
		this.count = filled;
		boolean duplicate = false;
		// When the table is full, the new score replaces the last entry only if it is strictly
		// greater; with a lowest score of 100, a score of 100 changes nothing.
		if (this.count == 25 && score > this.scores[24])
		{
			// table is full: the new score replaces the lowest entry
			this.names[24] = name;
			this.scores[24] = score;
		}
		else if (this.count < 25)
		{
			// An entry with the same name and the same score already present is not added again.
			for (int i = 0; i < 25; ++i)
			if (this.names[i] != null && this.names[i].equals(name) && this.scores[i] == score)
			{
				duplicate = true;
				break;
			}
			if (!duplicate)
			{
				this.names[this.count] = name;
				this.scores[this.count] = score;
				this.count++;
			}
		}
		try
		{
			// Save failures are ignored, so the in-memory table keeps the change even when the
			// record is not updated.
			this.save();
		}
		catch (Exception e)
		{
			;
		}
	}
	
	public final boolean qualifiesForScore(int score)
	{
		int filled = 0;
		while (this.names[filled] != null)
		{
			filled++;
			if (filled == 25)
			{
				break;
			}
		}
		// Returns false only for a full table where the score does not beat the last slot; with
		// scores[24] at 50, a score of 50 fails and 51 qualifies.
		if (filled == 25 && score <= this.scores[filled - 1])
		{
			return false;
		}
		else
		{return true;}
	}
}
