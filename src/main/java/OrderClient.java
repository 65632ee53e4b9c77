/*
 * Sends a purchase order over HTTP on a background thread and records the outcome in static
 * fields, and also draws the startup logo, sound prompt, intro animation, purchase, retry, exit
 * and more-games screens. request() clears done and starts the thread. Its run() fetches the reply
 * for getOrderURL() through download(), then sets GameCanvas.lastSave, paid and errorIndex from
 * substrings of that reply and finally sets done, which callers can poll. The startup screens
 * share GameCanvas.animStep as a frame counter. loadImages must run before drawStartup, and
 * releaseImages drops every image except lastImage once the sequence ends.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OrderClient implements Runnable{

	static int MODE_FIRST = 0;
	static int MODE_SECOND = 1;
	static int MODE_THIRD = 2;
	static Game game;
	static int modes = MODE_THIRD;
	static int[] modeOffsets = new int[]{12,10,0};
	static final String[] loadStrings= new String[]
	           {
	           	"Q版三国英雄传.本游戏收费8元,一次付费,终身使用."};
	
 
	static String host = "gmp.i139.cn";
	String cpId = "&cpId=CP_ID";
	String channel = "&channelId=CHANNEL_ID";
	String sender = "sender=202";
	String serviceId = "&cpServiceId=SERVICE_ID_1";
	String serviceId2 = "&cpServiceId=SERVICE_ID_2";
	String serviceId3 = "&cpServiceId=SERVICE_ID_3";
	String packageId = "&packageId=PACKAGE_ID_1";
	String packageId2 = "&packageId=PACKAGE_ID_2";
	
	/**
	 * Only modes chooses the parameters. MODE_FIRST sends serviceId with no package, MODE_SECOND
	 * sends serviceId2 with packageId, and any other value sends serviceId3 with packageId2. With
	 * modes left at MODE_THIRD, the last branch runs. The host part comes from the Order-Host
	 * application property, not from the host field.
	 */
	public String getOrderURL(){
		String url = "";
		String base = "http://" + GameMIDlet.instance.getAppProperty("Order-Host") + "/bizcontrol/OrderSingleGame?";
		if(modes==MODE_FIRST){
			url = new StringBuffer().append(base).append(sender).append(cpId).append(serviceId).append(channel).toString();
		}else if(modes == MODE_SECOND){
			url = new StringBuffer().append(base).append(sender).append(cpId).append(serviceId2).append(channel).append(packageId).toString();
		}else{
			url = new StringBuffer().append(base).append(sender).append(cpId).append(serviceId3).append(channel).append(packageId2).toString();
		}
		return url;
	}

		
	
	/**
	 * The static game is set only while it is still unset, so the first instance's game is kept
	 * for all later instances. The thread is created here but not started. A Java Thread can be
	 * started only once, so request() can be called once per instance.
	 */
	public OrderClient(Game game){
		if(this.game==null)
			OrderClient.game=game;
		thread = new Thread(this);
	}
	

	Thread thread;
	boolean running = true;
	boolean download;
	
	
	/**
	 * The loop body runs once, because running is cleared at its start. Work happens only when
	 * request() has set download. A reply containing both "et=0" and "=1300" sets lastSave 1, sets
	 * paid 1 and activates the screen. A reply containing "et=0" alone sets lastSave 1 and paid 0.
	 * Every path, including exceptions, ends with done set true.
	 */
	public void run(){
		while(running){
			running = false;
			if(download == true){
				running = false;
				download = false;
				try{
					byte[] res = download(getOrderURL());					
					// When download returns null because the reply had no Content-Length, this
					// constructor throws. The catch below then still sets done. An unknown charset
					// name is handled the same way.
					response = new String(res, charset);
					if(response!=null){
						boolean tVar =  response.indexOf("et=0", 0)!=-1;//返回结果代码
						boolean inc = response.indexOf("=1300", 0)!=-1;//返回激活增量代码
																									//如果返回结果为0的话，可以进行支付成功的下一步操作
						if(tVar){
							GameCanvas.lastSave = 1;
							if(inc){
								paid = 1;	
							}else{
								paid = 0;
							}
						}else{
							GameCanvas.lastSave = 0;			
						}
						//如果是返回失败的话，就看看是哪个错误了
						if(GameCanvas.lastSave == 0){
							
							// Searches for "status=" followed by each code, in table order, and
							// keeps the first match. For example, a reply with "status=1182" and
							// no "et=0" gives errorIndex 1. If no code is found, errorIndex keeps
							// its earlier value, which starts at -1.
							for(int i=0;i<errorCodes.length;i++){
								 if(response.indexOf(new StringBuffer().append("status=").append(errorCodes[i][0]).toString(), 0)!=-1){
									 errorIndex = i;
									 break;
								}
							}
						}
						if(inc&&tVar)
						game.screen.activate();
					}
					done = true;
				}catch(Exception e){
					done = true;
				}
			}
				done = true;
		}
	}
	
	
	public void request(){
		// Clearing done before the thread starts makes pollers wait for this request and not see
		// the previous result.
		done = false;
		running=true;
		download = true;
		thread.start();
	}
	
	/**
	 * Opens the URL, sets the X-Online-Host header to host, and rejects any status other than 200
	 * with an IOException. Content-Length decides the outcome. With a positive length, exactly
	 * that many bytes are read and returned. Otherwise the body is drained and null is returned.
	 * The stream and the connection are closed in finally, whether the method returns or throws.
	 */
	byte[] download(String url) throws IOException {

        HttpConnection hc = null;
        InputStream in = null;

        try {
            
            hc = (HttpConnection)Connector.open(url);
            
            hc.setRequestProperty("X-Online-Host",host);
           	
            int respCode = hc.getResponseCode();

            if (respCode != HttpConnection.HTTP_OK) {

               throw new IOException("HTTP response code: " + respCode);
            }

            in = hc.openInputStream();
            // the charset is whatever follows '=' in the content type
            charset = hc.getType();
     		// Keeps the text after the first '='. "text/html; charset=UTF-8" gives "UTF-8". With
     		// no '=', indexOf returns -1, so the start index becomes 0 and the whole type string
     		// is kept.
     		charset = charset.substring(charset.indexOf("=", 0)+1,charset.length());
     		
            int length = (int)hc.getLength();            
            
            if (length > 0) {
                
                int respSize = 0;
                byte[] incomingData = new byte[length];
                
                // respCode is reused to hold each read's byte count. The loop ends once all length
                // bytes are in, or when read reports -1.
                while ((respSize != length) && (respCode != -1)) {
                	respCode = in.read(incomingData, respSize, length-respSize);
                    respSize += respCode;
                }
                return incomingData;

            } else {
                
                int chr;
                
                // The body is read and discarded, so the method falls through to return null.
                while ((chr = in.read()) != -1) {
                  
                }
            }            
                       
        } catch (ClassCastException e) {
            // Connector.open returned something other than an HttpConnection, so the cast failed.
            throw new IllegalArgumentException("Not an HTTP URL");

        } finally {

            if (in != null) {
                in.close();}
            if (hc != null) {
                hc.close();}
        }
        return null;
    }
	
	/**
	 * Set by download from the reply's content type and used to decode the reply in run().
	 */
	static String charset = "";

	/**
	 * 1 only after a reply contained both "et=0" and "=1300". 0 after a reply with "et=0" alone.
	 */
	static int paid = 0; //判断是否购买了全功能

	/**
	 * Text of the last reply. It keeps its previous value when decoding throws.
	 */
	static String response = "";
	
	/**
	 * Index into errorCodes of the status found in a failed reply, or -1 if none has been found.
	 */
	static int errorIndex = -1;

	/**
	 * True once run() has finished, whatever the outcome.
	 */
	static boolean done = false;
	/**
	 * Each row holds the code searched for after "status=" in run(), and the text paired with that
	 * code.
	 */
	static final String[][] errorCodes = new String[][]{
		{"9017","非法接入IP"},
		{"1182","该用户没有足够的点数余额"},
		{"1114","黑名单用户不允许充值"},
		{"1876","禁止联通用户访问"},
		{"9609","请使用CMWAP连接"},
		{"1859","套餐不存在"},
		{"1853","套餐已下线"},
		{"9699","网络异常"},
		{"9601","网络异常"},
		{"9599","系统繁忙"},
		{"9598","系统异常"},
		{"1832","业务未上线"},
		{"1833","业务已下线"},
		{"1316","用户不存在该套餐订购关系"},
		{"1181","用户欠费"},
		{"139","用户是黑名单"},
		{"1672","冻结用户"},
		{"1673","注销用户"},
		{"1322","请求套餐不存在"},
		{"1323","未找到用户下载记录"},
		{"1836","业务待测试"},
		{"1122","同步给cp服务器失败"},
		{"1839","业务不存在"},};
	
	/**
	 * Splits the text into pieces of at most maxLength characters.
	 */
	public static Vector splitText(String text, int maxLength){
		// Cuts from the front in steps of maxLength. "abcdefghij" with 8 gives "abcdefgh" and
		// "ij". An empty text gives an empty Vector. maxLength must be positive: with 0 each cut
		// is empty and the text never shrinks.
		Vector vector = new Vector();
		while(!text.equals("")){
			if(text.length() > maxLength){
				vector.addElement(text.substring(0, maxLength));
				text = text.substring(maxLength);
				continue;
			}
			vector.addElement(text);
			text = "";
		}
		return vector;
	}
	
	public static void openView(){
		
		  // Drawing is queued through GameImages, not done directly on a Graphics. Each
		  // 8-character line of loadStrings[0] is centred horizontally, 20 pixels below the line
		  // before it, starting at y 5.
		  GameImages.addRectCommand((byte)1, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, 20, 0, 1);
		    Vector vector = splitText(loadStrings[0], 8);
			int i1 = 10;
			for(int l = 0; l < vector.size(); l++)
				GameImages.addTextCommand((byte)4, (String)vector.elementAt(l), 0 + (GameCanvas.screenWidth >>>1), 5+ l * 20 + 0, 17, 0xf0f0ff, 111);


		    drawSoftKeys("开通游戏", "返回");
	}
	/**
	 * Same layout as openView. Only the two soft-key labels differ.
	 */
	public static void retryView(Graphics g){
		
		  GameImages.addRectCommand((byte)1, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, 20, 0, 1);
		    Vector vector = splitText(loadStrings[0], 8);
			int i1 = 10;
			for(int l = 0; l < vector.size(); l++)
				GameImages.addTextCommand((byte)4, (String)vector.elementAt(l), 0 + (GameCanvas.screenWidth >>>1), 5+ l * 20 + 0, 17, 0xf0f0ff, 111);


		    drawSoftKeys("重试", "返回");
	}
	public static boolean exityRequested = false;
	/**
	 * Unlike openView, the background and prompt are drawn straight onto g. Only the soft keys are
	 * queued.
	 */
	public static void exitConfirm(Graphics g){
		g.setColor(0);
		g.fillRect(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
		g.setColor(0xffffff);
		g.drawString("是否退出游戏", GameCanvas.screenWidth>>>1, GameCanvas.screenHeight>>>1, 17);
		drawSoftKeys("否", "是");
	}
	public static boolean disabledFlag =false;
	public static boolean showingCase =true, showingLogo = true, showingSound = true;

	static Image logoImage51 = null, logoImage52 = null, logoImage = null, soundAskImage = null, lastImage = null,
		bgImage = null;

	static Image[] logoImages = null;
	
	/**
	 * Any failed load skips the remaining loads, so those image fields stay null. Only a message
	 * is printed.
	 */
	public static void loadImages(){
		
		try{
			 logoImage = Image.createImage("/logo/gameLogo.png");
			 soundAskImage = Image.createImage("/logo/soundAsk.png");
			 bgImage = Image.createImage("/logo/bg.png");
			 logoImages=new Image[6];
			 for (int i = 0; i < 6; i++) {
					logoImages[i] = Image.createImage(new StringBuffer().append("/logo/logo").append(i).append(
							".png").toString());
				}
			 logoImage51 = Image.createImage("/logo/logo51.png");
			 logoImage52 = Image.createImage("/logo/logo52.png");
			 lastImage = Image.createImage("/logo/last.png");
		 }catch(Exception e){
			 System.out.println("there is a error when init");
		 }
	}
	/**
	 * lastImage is kept, because showMoreGamesView still draws it.
	 */
	public static void releaseImages(){
		 logoImage = null;
		 soundAskImage = null;
		 bgImage = null;
		 logoImages=null;
		 logoImage51 = null;
		 logoImage52 = null;
	}
	static long lastTime = 0;
	
	static int rowHeight = 40;
	/**
	 * X positions of the three logo columns. drawCase adds startX 32 to each.
	 */
	static int[] cols = new int[]{35, 88, 140};
	static int[] offsetsQ = new int[]{8*2, (int) 7*2, 5*1, 1*1, -3*1, -2*1,2*1};
	static int[] offsetsN = new int[]{16, (int) 12, 2, -8, -12};
	static int[] offsetsP = new int[]{18, (int) 15, -2, 0};
	
	static int menuHeight = 72;
	/**
	 * Each row is one frame of drawCase: three (kind, y offset) pairs, one per column, then
	 * further values that drawCase does not read. Kind -1 leaves the column empty. Kinds 3 and 4
	 * draw those images in the first and last column. Kind 5 draws logoImage51, logoImages[5] or
	 * logoImage52 for offsets 18, 15 and -2, and draws nothing for offset 0.
	 */
	static int[][] animations = new int[][]
	                              {
	                               {2,offsetsQ[6],0,offsetsQ[6],1,offsetsQ[6],500},
	                               {2, offsetsQ[2], 0,offsetsQ[2],1,offsetsQ[2],rowHeight},
	                               {2, offsetsQ[1], 0,offsetsQ[1],1,offsetsQ[1],rowHeight},
	                               {2, offsetsQ[0], 0,offsetsQ[0],1,offsetsQ[0],rowHeight,2},

	                               {-1, offsetsP[0], -1,offsetsP[0],-1,offsetsP[0],rowHeight},
	                               {-1, offsetsP[0], 5,offsetsP[0],-1,offsetsP[0],rowHeight},
	                               {-1, offsetsP[0], 5,offsetsP[1],-1,offsetsP[0],rowHeight},
	                               {-1, offsetsP[0], 5,offsetsP[2],-1,offsetsP[0],rowHeight},
		                           {-1, offsetsP[0], 5,offsetsP[3],-1,offsetsP[0],rowHeight},
		                           {-1, offsetsP[0], 5,offsetsP[0],-1,offsetsP[0],rowHeight},
		                           {-1, offsetsP[0], 5,offsetsP[1],5,offsetsP[0],rowHeight,1},
		                           {-1, offsetsP[0], 5,offsetsP[2],5,offsetsP[1],rowHeight},

		                           {5, offsetsP[0], 5,offsetsP[3],5,offsetsP[2],rowHeight},
		                           {5, offsetsP[1], 5,offsetsP[0],5,offsetsP[3],rowHeight},
		                           {5, offsetsP[2], 5,offsetsP[1],5,offsetsP[0],rowHeight},
		                           {5, offsetsP[3], 5,offsetsP[2],5,offsetsP[1],rowHeight},
			                       {5, offsetsP[0], 5,offsetsP[3],5,offsetsP[2],rowHeight},
			                       {5, offsetsP[1], 5,offsetsP[0],5,offsetsP[3],rowHeight},
			                       {5, offsetsP[2], 2,offsetsQ[0],5,offsetsP[0],rowHeight},
			                       {5, offsetsP[3], 2,offsetsQ[1],5,offsetsP[1],rowHeight},
			                       {5, offsetsP[0], 2,offsetsQ[2],5,offsetsP[2],rowHeight},
			                       {5, offsetsP[1], 2,offsetsQ[3],5,offsetsP[3],rowHeight},
			                       {5, offsetsP[2], 2,offsetsQ[4],5,offsetsP[0],rowHeight},
			                       {5, offsetsP[3], 2,offsetsQ[5],5,offsetsP[1],rowHeight},

			                       {3, offsetsQ[0], 2,offsetsQ[6],5,offsetsP[2],rowHeight},
			                       {3, offsetsQ[1], 2,offsetsQ[6],5,offsetsP[3],rowHeight},
			                       {3, offsetsQ[2], 2,offsetsQ[6],5,offsetsP[0],rowHeight},
			                       {3, offsetsQ[3], 2,offsetsQ[6],5,offsetsP[1],rowHeight},
			                       {3, offsetsQ[4], 2,offsetsQ[6],5,offsetsP[2],rowHeight},
			                       {3, offsetsQ[5], 2,offsetsQ[6],5,offsetsP[3],rowHeight},
			                       
			                       {4, offsetsQ[0], 2,offsetsQ[6],3,offsetsQ[6],rowHeight},
			                       {4, offsetsQ[1], 2,offsetsQ[6],3,offsetsQ[6],rowHeight},
			                       {4, offsetsQ[2], 2,offsetsQ[6],3,offsetsQ[6],rowHeight},
			                       
			                       {4, offsetsQ[6], 2,offsetsQ[6],3,offsetsQ[6],1000},
	                               };
	
	static int caseFrames=0;

	
	/**
	 * While fewer than 15 calls have been made, animStep is forced to 0, which holds the first
	 * frame. After that, each drawStartup call advances one row. The index is capped at the last
	 * row, 33 of 34, and that row is shown until drawStartup ends the case at animStep 50.
	 */
	public static void drawCase(Graphics g){
		int startX = 32;
		int startY = 0;
		caseFrames++;
		if(caseFrames<15){
			GameCanvas.animStep = 0;
		}
		int index = GameCanvas.animStep;
		if(index >= animations.length-1){
			index = animations.length-1;
		}
	
        g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		g.drawImage(bgImage, 0+startX,0+startY, 0);
		for(int i=0;i<3;i++){
			if(animations[index][i*2] == -1){
				continue;
			}else{
				int tempX = cols[i];
				
				if(animations[index][i*2] == 3){
					tempX = cols[0];
				}else if(animations[index][i*2] == 4){
					tempX = cols[2];
				}
				if(animations[index][i*2] == 5){
					int[] offsets = new int[]{0,-1,-1};
					if(animations[index][i*2+1] == offsetsP[0]){
						g.drawImage(logoImage51,tempX+offsets[i]+startX,73+startY,Graphics.TOP | Graphics.HCENTER);
					}else if(animations[index][i*2+1] == offsetsP[1]){
						g.drawImage(logoImages[animations[index][i*2]],tempX+startX,100+startY,Graphics.VCENTER | Graphics.HCENTER);
						
					}else if(animations[index][i*2+1] == offsetsP[2]){
						g.drawImage(logoImage52,tempX+offsets[i]+startX,72+startY,Graphics.TOP | Graphics.HCENTER);
					}
				}else{
				g.drawImage(logoImages[animations[index][i*2]],tempX+startX,100+animations[index][i*2+1]+startY,Graphics.VCENTER | Graphics.HCENTER);
				}
			}
		}
	}
	
	/**
	 * Draws one frame per call. The logo phase lasts until animStep passes 20, which takes 21
	 * calls. The sound prompt adds 2 per call and waits for handleStartupKey. The case phase runs
	 * until animStep reaches 50. Then images are released, sounds are stopped and screen 20 is
	 * set.
	 */
	public static void drawStartup(Graphics g){
		
		GameCanvas.animStep++;
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if(showingLogo){
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				g.drawImage(logoImage, GameCanvas.screenWidth/2, GameCanvas.screenHeight/2, 3);
			if(GameCanvas.animStep>20){
				GameCanvas.animStep = 0;
				showingLogo = false;
				showingSound = true;
			}
		}	else if(showingSound){
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawImage(logoImage, GameCanvas.screenWidth/2, GameCanvas.screenHeight/2, 3);
			g.drawImage(soundAskImage, 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			GameCanvas.animStep++;
		}else if(showingCase){
				drawCase(g);
			if(GameCanvas.animStep >= 50){
				GameCanvas.animStep = 0;
				showingCase = false;
			}
		}else{
			releaseImages();
			SoundPlayer.stopAll();
			GameCanvas.setScreen((byte)20);				
			return;
		}
	}
	
	/**
	 * Keys are accepted only once animStep exceeds 20. Because the sound prompt adds 2 per frame
	 * starting from 0, the first 10 prompt frames ignore input. Codes -6, -5 and 53 turn sound on
	 * and start track 2. Code -7 turns sound off. Both choices move on to the case animation.
	 */
	public static void handleStartupKey(int keyCode){
		if(GameCanvas.animStep >20){
			if(showingSound){
				switch(keyCode){
				case -6:
				case -5:
				case 53:
				{
					GameCanvas.soundOn = true;
					SoundPlayer.play(2);
					showingSound = false;
					showingCase = true;
					GameCanvas.animStep = 0;
					break;
				}
				case -7:
				{
					GameCanvas.soundOn = false;
					showingSound = false;
					showingCase = true;
					GameCanvas.animStep = 0;
					break;
				}
				}
			}
		}
	}
	
	
	
	/**
	 * Show more games
	 * @param g
	 */
	
	public  static void showMoreGamesView( Graphics g)
	{
		// Draws lastImage first, then three centred lines at y 25, 60 and 95.
		g.setColor(0);
		g.drawImage(lastImage, 0, 0, 0);
		g.setColor(0xffffff);
		String[] ms = new String[]{"更多精彩游戏","尽在游戏频道","moregames.example"};
		for(int i=0;i<ms.length;i++)
		g.drawString(ms[i],GameCanvas.screenWidth>>>1,35*i+25,17);
		
        	drawSoftKeys("确定", "退出");
	}
	
	/**
	 * A null label leaves that side empty. The anchor values 36 and 40 equal the MIDP sums
	 * BOTTOM|LEFT and BOTTOM|RIGHT.
	 */
	public static void drawSoftKeys(String left, String right){
		if(left != null){
			GameImages.addTextCommand((byte)4, left, 5, GameCanvas.screenHeight - 5 + 0, 36, 0xffffff, 50);
		}
		if(right != null){
			GameImages.addTextCommand((byte)4, right, GameCanvas.screenWidth - 5 + 0, GameCanvas.screenHeight - 5 + 0, 40, 0xffffff, 50);
		}
	}
	
	public static boolean isDigitOrStar(char o) // currently always false
	{
		char[] n = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', '*' };

		for (int i = 0; i < n.length; i++) {
		}

		return false;
	}
}
