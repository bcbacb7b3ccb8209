/*
 * Records stereo line input to a WAV file while drawing a target circle, an optional message and a
 * progress bar once per frame. setup loads sregconfig.xml through JAXB, copies its values over the
 * defaults, sizes the window and starts recording. draw counts frames against maxtime. Timeout, a
 * break key or a mouse click calls stop, which saves the file, before exiting.
 */
import ddf.minim.AudioInput;
import ddf.minim.AudioRecorder;
import ddf.minim.Minim;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import processing.core.PApplet;

public class recorder_v02 extends PApplet {

	/*
	 * Records audio input to a wav file while showing a target on screen.
	 * Stops when the time limit runs out, a break key is released or the mouse is clicked.
	 */
	
	Minim minim;
	AudioInput in;
	AudioRecorder fout;
	AppConfig config;
	
	//Set defaults here (if config is empty:Just in case)
	int winwidth=800, winheight=600, back=0, targ=0, textc=0, textsize=32, rate=1, maxtime = 10;
	boolean mousestop = false;
	String breakchars = "";
	String outfilename = "myrecording.wav";
	String message = "";
	
    public boolean sketchFullScreen() {
		return true;
    }
	
	public void setup() {
		try {
			JAXBContext jc = JAXBContext.newInstance(AppConfig.class);
			InputStream xmlStream = createInput("sregconfig.xml");

			if ( xmlStream == null) {
				println("Where is my sregconfig.xml file?");
				System.exit(1);
			}
			
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			config = (AppConfig) unmarshaller.unmarshal(xmlStream);
			
			winwidth = config.width;
			winheight = config.height;
			textsize = config.textsize;
			// unhex turns the hex colour strings into packed int colours for fill and background.
			textc = unhex(config.textcolor);
			back = unhex(config.bg);
			targ = unhex(config.target);
			
			if(!config.outfile.equals(""))
				outfilename = config.outfile;
			
			// Zero is kept and means no limit; a negative value leaves the default of 10.
			if(config.maxtime>=0)
				maxtime = config.maxtime;
			if ( config.rate> 0 ) 
				rate = config.rate;
			if ( !config.breakchars.equals("")) 
				breakchars = config.breakchars;
			mousestop = config.breakmouse;
			if ( !config.message.equals("")) 
				message = config.message;
			
			// With no limit and no break key, mouse stop is forced so the run can still end.
			if (maxtime <= 0 && !mousestop && config.breakchars.equals("")){
				message += "\n No time limit. Click mouse to stop";
				mousestop = true;
			}

			
		} catch (JAXBException e) {
			println("error parsing config.xml: ");
			e.printStackTrace();
			System.exit(2);
		}

		// if zero, then fullscreen
		if ( winwidth <= 0 ) 
		  winwidth = displayWidth ;
		if ( winheight <= 0 ) 
		  winheight = displayHeight;
				
		size ( winwidth,winheight );

		frameRate ( rate );

		// Any value not above zero, including an ARGB hex whose int is negative, becomes the blue
		// default.
		if ( back > 0)  
		  background( back );
		else 
		  background ( back = color( 30,191,239 ) );
		
		minim = new Minim(this);
		in = minim.getLineIn(Minim.STEREO, 2048);

		// true requests a buffered recorder, which save in stop writes out.
		fout = minim.createRecorder(in, outfilename, true);
		fout.beginRecord();
	}
	
	int curstep = 0;
	public void draw() {
	  curstep++;
	  
	  //clear screen for new message
	  if ( !message.equals("")) {
		  // The screen clears only when a message is set; otherwise earlier frames stay drawn.
		  background( back );
		  textAlign(CENTER);
		  textSize(textsize); 
		  fill(textc);
		  text(message,width/2,height/10);
	  }
	  
	  stroke(0);
	  fill(targ);
	 ellipse( winwidth/2,winheight/2,winheight/20,winheight/20);
	  stroke(128);
	  if ( maxtime > 0 ) {
		  fill(255, 255, 255);
		  rect(winwidth/3, winheight/20*19-6, winwidth/3, winheight/20+6);	
		  // Red grows as (curstep/maxtime)^10, staying dark until late: with maxtime 10, step 9
		  // gives about 88.
		  fill( (int)(255*pow(curstep,10)/pow(maxtime,10)),  0, 0 );			
		  // Integer width reaches the outline's winwidth/3 when curstep equals maxtime.
		  rect(winwidth/3, winheight/20*19-3, curstep*winwidth/(3*maxtime), winheight/20);
	  }
	  // Exit comes on frame maxtime+1, after the full bar has been drawn.
	  if ( maxtime > 0 && curstep > maxtime ) {
		  
			print("TIME");
			noLoop();
			stop();
			super.exit();
	
	  }	  
	}

	public void keyPressed() {
		// Clearing key stops Processing from quitting on ESC.
		if ( key == ESC ) {
	    	key = 0;
		}
		  
	}

	public void keyReleased() {
		// An empty breakchars never matches.
		if ( breakchars.indexOf( key ) >= 0) {
			print("KEY"+parseInt(key));		
			noLoop();
			stop();
			super.exit();
		}
	}
	
	public void mouseReleased() {
		if ( mousestop ) {
			noLoop();
			stop();
			super.exit();
		}
	}
	
	
	@Override
	public void stop() {
		// always close Minim audio classes when you are done with them
		
		print("STOP");  // logger
		// The recording is ended and saved before the input and Minim are shut down.
		fout.endRecord();
		fout.save();
		in.close();
		minim.stop();
		super.stop();
	}
	
    static public void main(String args[]) {
		 // The fixed launcher options come before any command-line arguments.
		 String[] appletArgs = new String[] { "--full-screen", "--bgcolor=#666666", "--hide-stop","recorder_v02" };
		 if (args != null) {
			 PApplet.main(concat(appletArgs, args));
		 } else {
			 PApplet.main(appletArgs);
		 }
    }
}
