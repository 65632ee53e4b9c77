import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas
{
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	
	public static int fontHeight = smallFont.getHeight();
	
	protected static final byte SCRIPT_ID = 18;
	static byte currentScreen = -3;
	
	static int animStep = 0;
	
	public static int blinkTick = 0;
	
	Game game; 


	static SoundPlayer dialogHelper = new SoundPlayer();
	
	byte countdown;
	
	byte buyQuantity;
	
	// 按键按下
	static boolean actionHeld;
	
	boolean dirty;
	
	boolean paused;
	
	boolean busy; // 消息显示中
	
	byte messageTimer; // 消息效果计时
	
	String message; // 消息字符串

	byte messageDuration2; // 提示持续时间
	
	
	byte messageMode; // 提示模式

	byte dropRate;

	int pixelOffset;
	
	RecordStore recordStore;
	
	boolean gameOver;
	
	static int lastSave = 0;
	
	public void keyReleased(int key)
	{
		actionHeld = false;
		
		dirty = false;
		
		paused = false;
		
		switch (currentScreen)
		{
	    	case 7:
				game.onKeyReleased();
	    		break;
		}
	}
	
	// 返回标题
	private void drawReturningToMenu(int x, int y)
	{
		showTitle();
		
		short offsetX = (short)((screenWidth - 140) / 2);
		
		short offsetY = (short)((screenHeight - 24) / 2);
		
		drawFrame(x + offsetX, y + offsetY, 140, 24, true, 0x796248, 1);
		
		GameImages.addTextCommandRepeated((byte)4, "正在返回主界面", x + offsetX + 70, y + offsetY + 12, 33, 0, 0xffffff, 2);
		
		// Image caches are cleared once, on the first frame after entry, while the return message
		// stays on screen for about ten frames.
		if (animStep == 1)
		{
			GameImages.clearUnusedGroups(new int[0]);
			GameImages.clearUnusedImages(new int[0]);
		}
		
		// Switches to screen 2 once animStep passes 10.
		if (++ animStep > 10)
		{
			setScreen((byte)2);
		}
	}
	
	public void drawPanel(int x, int y,int height)
	{
		GameImages.addRectCommand((byte)1, x, y, screenHeight, height, true, 36, 0x2B53, 5000);
		
		GameImages.addRectCommand((byte)1, x, y, screenHeight, height, false, 36, 0, 5000);
		
		GameImages.addRectCommand((byte)1, x + 1, y - 1, screenHeight - 2, height - 2, false, 36, 0xCF9EC, 5000);
	}
	
	// 屏幕信息
	// mode 0:上方 1:下方
	void showMessage(String message, int mode)
	{
		messageTimer = 0;
		
		busy = true;
		
		this.message = message;
		
		messageMode = (byte)(mode);
	}
	
	// 连续提示
	public void drawMessage(Graphics g)
	{
		// Mode 0 places the panel near the top of the view and any other mode places it just below
		// the vertical middle.
		drawPanel( MapView.cameraX, MapView.cameraY + (messageMode == 0 ? 24 : (screenHeight / 2 + 12)), 24);

		String s = message;
		
		GameImages.addTextCommandRepeated((byte)4, s, MapView.cameraX + screenWidth / 2, MapView.cameraY + (messageMode == 0 ? 12 : (screenHeight / 2)), 33, 0, 0xffffff, 5000);
		
		messageTimer ++;
		
		// Once the message has shown for messageDuration2 frames it ends, and the duration resets
		// to 12 for the next message.
		if (messageTimer >= messageDuration2)
		{
			busy = false;
			
			messageTimer = 0;
			
			messageDuration2 = 12;
		}
	}
	
	
	private void flushSprites(Graphics g)// 刷出Sprite池
	{
		// Draw order follows y ascending, so entries lower on screen are drawn later and appear on
		// top.
		sortSprites();
		
		for (int i=0; i<GameImages.pendingCount; i++)
		{
			// 画Sprite
			GameImages.drawQueuedCommand(g, GameImages.pendingQueue[i]);
		}

		// Resetting the count empties the queue for the next frame; entries beyond it are left in
		// place and ignored.
		GameImages.pendingCount = 0;
	}
	
	// 按Sprite的y坐标从小到大sort一次序，插入法
	private void sortSprites()
	{
		int k;

		for (int i=1; i<GameImages.pendingCount; i++)
		{
			// Already in order relative to the previous entry, so no shifting is needed; equal y
			// values keep their queue order, making the sort stable.
			if (GameImages.yPositions[GameImages.pendingQueue[i]] >= GameImages.yPositions[GameImages.pendingQueue[i-1]]) continue;

			int t = GameImages.pendingQueue[i];

			// Shifts larger-y entries one slot right until the insertion point for t is found; k
			// ends at -1 when t belongs at the front.
			for (k=i-1; 
			k>=0 && GameImages.yPositions[t] < GameImages.yPositions[GameImages.pendingQueue[k]]; 
			--k)
			{
				GameImages.pendingQueue[k+1] = GameImages.pendingQueue[k];
			}
			
			GameImages.pendingQueue[k+1] = t;
		}
	}

	
	// 显示时调用
	public void showNotify()
	{
		SoundPlayer.stopAll();
		
		// Screen 9 is not recorded as the previous screen, so repeated show or hide events keep
		// the original value in dropRate; -3 is the value currentScreen starts with.
		if (currentScreen != 9 && currentScreen != -3)
		{
			// 记录显示前屏幕
			dropRate = currentScreen;
			
			currentScreen = 9;
		}
		repaint();
	}

	// 隐藏时调用
	public void hideNotify()
	{
		SoundPlayer.stopAll();

		if (currentScreen != 9 && currentScreen != -3)
		{			
			// 记录显示前屏幕
			dropRate = currentScreen;
			
			currentScreen = 9;
		}
		repaint();
	}
	
	void scrollText(int x, int y, int len, int dur, String s)
	{
		pixelOffset = drawScrollingText(x, y, len, dur, s, pixelOffset);
	}
	
	static int drawScrollingText(int x, int y, int len, int dur, String s, int pixelOffset)
	{
		int retVal = 0;
		
		int textLen = s.length();
		
		// The scroll position runs from 0 to textLen + len - 1, covering text entering from the
		// right and leaving fully on the left before wrapping.
		if (pixelOffset >= textLen + len)// 恰好滚动到头
		{
			pixelOffset = 0;// 重新开始
		}
		
		char[] s_ = new char[textLen];
		
		char[] s__ = s.toCharArray();
				
		// 写入屏幕
		for (int i = pixelOffset - len; i < pixelOffset; i ++)// 要显示的字数
		{
			if (i >= 0 && i < textLen)
			{
				// Each character occupies an 18-pixel column, so the character at index
				// pixelOffset - 1 lands in the last column of the window.
				GameImages.addTextCommand((byte)4, new String(new char[] { s__[i] }), x + (i - pixelOffset + len) * 18, y + fontHeight / 2, 36, 0xffffff, 9550);
			}
		}
		
		// 隔dur次就增加一个字符数目
		if (blinkTick % dur == 0)
		{
			pixelOffset ++;
	
			if (pixelOffset >= textLen + len)// 恰好滚动到头
			{	
				pixelOffset = 0;// 重新开始
			}
		}
		
		retVal = pixelOffset;

		return retVal;
	}
	
    public void deleteSave()
    {
        try 
        {
            RecordStore.deleteRecordStore("shuihu");
        }
        catch (Exception exception) 
        {
            exception.printStackTrace();
        }
    }
    
    private void changeState()
    {
        try 
        {
        	recordStore = RecordStore.openRecordStore("shuihu", true);
        }
        catch (Exception exception) 
        {
            exception.printStackTrace();
        }
    }
    
    public void saveGame() throws Exception
    {
		// This flag is set before writing, so every save records gameOver as true.
		gameOver = true;
		
		game.prepareSave();
		
		game.setSavePoint(game.actors[game.partyMembers[0]].x, game.actors[game.partyMembers[0]].y, game.actors[game.partyMembers[0]].dir);

		deleteSave();
		
		changeState();
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
        DataOutputStream dos = new DataOutputStream(bos);
        
        dos.writeBoolean(gameOver);
        
        dos.writeByte(game.stage);
        
        dos.writeByte(game.area);
        
        dos.writeShort(game.originX);
        
        dos.writeShort(game.originY);
        
        dos.writeShort(game.stepCount);
        
        dos.writeInt(game.money);

        for (int i = 0; i < game.itemCounts.length; i ++) 
        {
            dos.writeByte(game.itemCounts[i]);
        }
        
        for (int i = 0; i < game.partyMembers.length; i ++) 
        {
            dos.writeByte(game.partyMembers[i]);
        }
        
        for (int i = 0; i < game.stats.length; i ++) 
        {
        	for (int j = 0; j < game.stats[i].length; j ++)
        	{
        		dos.writeShort(game.stats[i][j]);
        	}
        }

        for(int i = 0; i < TriggerFlags.flags.length; i++)
        {
            dos.writeByte(TriggerFlags.flags[i]);
        }
        
        for(int i = 0; i < GearData.table35.length; i++)
        {
        	for (int j = 0; j < GearData.table35[i].length; j ++)
        	{
        		dos.writeByte(GearData.table35[i][j]);
        	}
        }
        
        for(int i = 0; i < GearData.slots.length; i++)
        {
        	for (int j = 0; j < GearData.slots[i].length; j ++)
	        {
	            dos.writeByte(GearData.slots[i][j]);
	        }
        }
        
        for(int i = 0; i < GearData.pairs.length; i++)
        {
        	for (int j = 0; j < GearData.pairs[i].length; j ++)
	        {
	            dos.writeByte(GearData.pairs[i][j]);
	        }
        }
        
        for(int i = 0; i < GameData.positions.length; i++)
        {
        	for (int j = 0; j < GameData.positions[i].length; j ++)
	        {
	            dos.writeByte(GameData.positions[i][j][2]);
	        }
        }
        
        for(int i = 0; i < 3; i++)
        {
	        for(int j = 0; j < 4; j++)
	        {
	        	for(int k = 0; k < 5; k++)
		        {
		            dos.writeByte(game.equipGrid[i][j][k]);
		        }
		    }
        }
        
        for(int i = 0; i < 3; i++)
        {
	        for(int j = 0; j < 6; j++)
	        {
	        	for(int k = 0; k < 4; k++)
		        {
		            dos.writeByte(game.skillGrid[i][j][k]);
		        }
		    }
        }
        
    	// The trailing int is 0 when OrderClient.paid is 0, otherwise the current lastSave, which
    	// drawResultScreen compares against 1.
    	if (OrderClient.paid == 0)
    	{
    		dos.writeInt(0);
    	}
    	else
    	{
    		dos.writeInt(lastSave);
    	}

        byte[] b = bos.toByteArray();
        bos.close();
        dos.close();

        recordStore.addRecord(b, 0, b.length);
        recordStore.closeRecordStore();
    }
    
	public boolean loadGame()
	{
		changeState();
		try
		{
			// Reads record id 1 only; saveGame deletes the store before adding, so the single
			// record it writes is expected to take that first id.
			ByteArrayInputStream bis = new ByteArrayInputStream(recordStore.getRecord(1));
			
	        DataInputStream dis = new DataInputStream(bis);
	        
	        // Closing these byte-array streams does not discard their buffered data, so the reads
	        // below still return the record contents.
	        bis.close();
	        dis.close();
	        
	        gameOver = dis.readBoolean();
	        
	        game.stage = (byte)dis.readByte();
	        
	        game.area = (byte)dis.readByte();
	        
	        game.originX = (short)dis.readShort();
	        
	        game.originY = (short)dis.readShort();
	        
	        game.stepCount = (short)dis.readShort();
	        
	        game.money = (int)dis.readInt();
	        
	        for(int i = 0; i < game.itemCounts.length; i++)
	        {
	            game.itemCounts[i] = (byte)dis.readByte();
	        }
	        
	        for(int i = 0; i < game.partyMembers.length; i++)
	        {
	            game.partyMembers[i] = (byte)dis.readByte();
	        }
					        
	        for (int i = 0; i < game.stats.length; i ++) 
	        {
	        	for (int j = 0; j < game.stats[i].length; j ++)
	        	{
	        		game.stats[i][j] = (short)dis.readShort();
	        	}
	        }
	
	        for(int i = 0; i < TriggerFlags.flags.length; i++)
	        {
	            TriggerFlags.flags[i] = (byte)dis.readByte();
	        }
	
	        for(int i = 0; i < GearData.table35.length; i++)
	        {
	        	for (int j = 0; j < GearData.table35[i].length; j ++)
	        	{
	        		GearData.table35[i][j] = (byte)dis.readByte();
	        	}
	        }
	        
	        for(int i = 0; i < GearData.slots.length; i++)
	        {
	        	for (int j = 0; j < GearData.slots[i].length; j ++)
		        {
		            GearData.slots[i][j] = (byte)dis.readByte();
		        }
	        }
	        
	        for(int i = 0; i < GearData.pairs.length; i++)
	        {
	        	for (int j = 0; j < GearData.pairs[i].length; j ++)
		        {
		            GearData.pairs[i][j] = (byte)dis.readByte();
		        }
	        }
	        
	        for(int i = 0; i < GameData.positions.length; i++)
	        {
	        	for (int j = 0; j < GameData.positions[i].length; j ++)
		        {
		            // Only the third element of each position is saved, as one byte, so values
		            // outside -128..127 do not survive a save and load.
		            GameData.positions[i][j][2] = (short)dis.readByte();
		        }
	        }
			
	        // Fresh arrays are allocated with the same 3x4x5 and 3x6x4 shapes the save loops use;
	        // changing a dimension here without changing saveGame misaligns the stream.
	        game.equipGrid = new byte[3][4][5];
	        for(int i = 0; i < 3; i++)
	        {
		        for(int j = 0; j < 4; j++)
		        {
		        	for(int k = 0; k < 5; k++)
			        {
			            game.equipGrid[i][j][k] = (byte)dis.readByte();
			        }
			    }
	        }
	        
	        game.skillGrid = new byte[3][6][4];
	        for(int i = 0; i < 3; i++)
	        {
		        for(int j = 0; j < 6; j++)
		        {
		        	for(int k = 0; k < 4; k++)
			        {
			            game.skillGrid[i][j][k] = (byte)dis.readByte();
			        }
			    }
	        }
	    	// Restored last, so a record ending early throws here, and the catch closes the store
	    	// and reports failure.
	    	lastSave = dis.readInt();
	
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
			try 
			{
				recordStore.closeRecordStore();
			} 
			catch (RecordStoreException e2) 
			{
			}
			e.printStackTrace();
			System.out.println("READ ERROR!");
			return false;
		}        
        return true;
	}

	/**
	 * 显示在线结果
	 */
	public void drawResultScreen(int x, int y)
	{
		// Step 3 starts the network request once; step 5 holds until OrderClient.done is set, and
		// every other step simply advances each frame.
		if (animStep == 3)
		{
			OrderClient oc = new OrderClient(game);
			oc.startRequest();
			
			animStep ++;
		}
		else if (animStep == 5)
		{
			if (OrderClient.done)
			{
				animStep ++;
			}
		}
		else if(animStep==6)
		{
			animStep++;
		}
		else if(animStep==7)
		{
			animStep++;
		}
		else 
		{
			animStep ++;
		}
		
		GameImages.addRectCommand((byte)1, x, y, screenWidth, screenHeight, true, 20, 0, 1);

		String text = "";
		
		// The wait text stays up until step 10, and the soft key label appears only after step 20.
		if (animStep < 10)
		{
			text = "请稍后";
			GameImages.addTextCommand((byte)4, text, x + screenWidth / 2, y + screenHeight / 2 - 10 + 2, 17, 0xffffff, 1200);
		}
		else
		{
			// 软件按键说明
			if (animStep > 20)
			{
				OrderClient.drawSoftKeys("", "返回");
			}
			
			if (lastSave == 1)
			{
				if (OrderClient.paid == 0)
				{
					text = "激活成功,";
					GameImages.addTextCommand((byte)4, text, x + screenWidth / 2, y + 35, 17, 0xffffff, 1200);
					text = "本次激活不收费";
					GameImages.addTextCommand((byte)4, text, x + screenWidth / 2, y + 60, 17, 0xffffff, 1200);
				}
				else
				{
					text = "游戏开通成功,"; 
					GameImages.addTextCommand((byte)4, text, x + screenWidth / 2, y + 40, 17, 0xffffff, 1200);
					text = "本次消费" + OrderClient.offsets[OrderClient.currentMode] + "元";
					GameImages.addTextCommand((byte)4, text, x + screenWidth / 2, y + 60, 17, 0xffffff, 1200);
				}
			}
			else
			{
				// An errorIndex of -1 means no code from errorCodes matched, so the raw response
				// is shown beneath the generic message.
				text = OrderClient.errorIndex == -1? "联网错误" : OrderClient.errorCodes[OrderClient.errorIndex][1];
				GameImages.addTextCommand((byte)4, text, x + screenWidth / 2, y + screenHeight / 2 - 10 + 2, 17, 0xffffff, 1200);
				
				if (OrderClient.errorIndex == -1)
				{
					text = OrderClient.response;
					GameImages.addTextCommand((byte)4, text, x + 5, y + screenHeight / 2 - 10 + 2 + 30, 20, 0xffffff, 1200);
				}
			}
		}
		return;
	}
}
