/*
 * Runs a laser pointer toy drawn over a live camera preview, swapping among title, instruction and
 * app panels by hiding every panel and then showing one. display_layout records the visible panel,
 * and onBackPressed reads it, together with instructions_completed, to step backward through the
 * instructions. The preview surface's holder callbacks drive startCamera and stopCamera, while
 * previewing keeps the camera from being opened twice. Pressing the pointer image shows a
 * flickering beam until the finger lifts, and the beam image comes from the clicked view's tag.
 * DodaPub receives ad, rating, cookie and exit-dialog calls at several screen changes.
 */
package us.welrebex.laser.simulator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

import java.io.IOException;

/**
 * Implementing SurfaceHolder.Callback ties opening and releasing the camera to the preview
 * surface's lifetime rather than to onPause and onResume.
 */
public class LaserDoda extends Activity implements SurfaceHolder.Callback{
	SurfaceHolder holder;
	TextView tv_title1;
	Button bt_start;
	RelativeLayout layout_title, layout_app, layout_configuration, layout_instructions1, layout_instructions2, layout_instructions3;
	TextView ins1_tv, ins1_text_tv, ins2_tv, ins2_text_tv, ins3_tv, ins3_text_tv;
	Button ins1_bt, ins2_bt, ins3_bt;
	DodaPub doda;
	int usedCamera;
	SurfaceView surface;
	Camera camera;
	CountDownTimer timer, timer_ray;
	
	/**
	 * Stays false until the third instruction button is clicked; while false, back presses on the
	 * instruction panels do nothing.
	 */
	boolean instructions_completed = false;
	public static final int SCANNER_TIME = 7500;
	public static final String TITLE_ID = "TITLE";
	public static final String APP_ID = "APP";
	public static final String CONFIGURATION_ID = "CONFIGURATION";
	public static final String INSTRUCTIONS1_ID = "INSTRUCTIONS1";
	public static final String INSTRUCTIONS2_ID = "INSTRUCTIONS2";
	public static final String INSTRUCTIONS3_ID = "INSTRUCTIONS3";
	
	/**
	 * Must hold one of the *_ID constants, because onBackPressed matches it with equals; any other
	 * value makes back do nothing.
	 */
	String display_layout = TITLE_ID;
	int exit_cont = 0;
	int start_cont = 0;
	
	// INTERACTIVE ELEMENTS
	ImageView pointer_iv, laser_iv;
	Vibrator vibrator;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laser);
		
		tv_title1 = (TextView)findViewById(R.id.title_tv); // LAS PARTES IMPORTANTES SE VAN A DIVIDIR POR LAYOUTS, SI SE VAN A ESCONDER O 
		bt_start = (Button)findViewById(R.id.title_bt);
		layout_title = (RelativeLayout)findViewById(R.id.rl_title); // MOSTRAR (VISIBLE = TRUE) SEGUN SE NECESITE
		layout_app = (RelativeLayout)findViewById(R.id.rl_app);
		layout_instructions1 = (RelativeLayout)findViewById(R.id.rl_instructions1);
		layout_instructions2 = (RelativeLayout)findViewById(R.id.rl_instructions2);
		layout_instructions3 = (RelativeLayout)findViewById(R.id.rl_instructions3);
		ins1_tv = (TextView)findViewById(R.id.instructions1_tv);
		ins1_text_tv = (TextView)findViewById(R.id.instructions1_text_tv);
		ins1_bt = (Button)findViewById(R.id.instructions1_bt);
		ins2_tv = (TextView)findViewById(R.id.instructions2_tv);
		ins2_text_tv = (TextView)findViewById(R.id.instructions2_text_tv);
		ins2_bt = (Button)findViewById(R.id.instructions2_bt);
		ins3_tv = (TextView)findViewById(R.id.instructions3_tv);
		ins3_text_tv = (TextView)findViewById(R.id.instructions3_text_tv);
		ins3_bt = (Button)findViewById(R.id.instructions3_bt);
		pointer_iv = (ImageView)findViewById(R.id.pointer_iv);
		laser_iv = (ImageView)findViewById(R.id.laser_iv);
		// pointerTouchListener is a field initializer, so it already exists when onCreate runs.
		pointer_iv.setOnTouchListener(pointerTouchListener);
		
		// FONTS
				final Typeface tface=Typeface.createFromAsset(getAssets(),"app_font/prototype.ttf");
				tv_title1.setTypeface(tface);
				bt_start.setTypeface(tface);
				ins1_tv.setTypeface(tface);
				ins1_text_tv.setTypeface(tface);
				ins1_bt.setTypeface(tface);
				ins2_tv.setTypeface(tface);
				ins2_text_tv.setTypeface(tface);
				ins2_bt.setTypeface(tface);
				ins3_tv.setTypeface(tface);
				ins3_text_tv.setTypeface(tface);
				ins3_bt.setTypeface(tface);
		
		setGradient(tv_title1, Color.parseColor("#12ff00"), Color.parseColor("#076100")); // COLORES DEL DEGRADADO 
		// ADS
		doda = new DodaPub(this,R.id.rl_root); // ROOT -> ID DE UN FRAME LAYOUT QUE CONTENGA TODOS LOS OTROS LAYOUTS DE LA ACTIVITY
		doda.ads_banner(R.id.banner_admob); // ID DE UN LAYOUT BASE (PREFERIBLEMENTE LINEAR)
		
		// GET THE CAMERA TO USE: FRONT (1) OR BACK (0)
		Bundle extras = getIntent().getExtras();
		if(extras !=null){
			usedCamera = extras.getInt("usedCamera");
		}
		usedCamera = Camera.CameraInfo.CAMERA_FACING_BACK; // THE BACK CAMERA IS ALWAYS USED
		
		// Init SurfaceView
		surface = (SurfaceView)findViewById(R.id.surface);// SurfaceView that shows the camera data
        // Registering this activity as callback routes surfaceCreated and surfaceDestroyed to
        // startCamera and stopCamera.
        holder = surface.getHolder();
        holder.addCallback(this);
        // Push buffers were required for camera preview on older Android versions; newer versions
        // ignore this call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        
        doda.showCookies();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.boost, menu);
		return true;
	}
	
	@Override
	public void onBackPressed(){
		// From the app panel back always returns to the third instruction; the later steps walk
		// back one panel at a time only after instructions_completed is set. Any other case is
		// ignored, and super.onBackPressed is never called, so back never finishes the activity
		// here.
		if(display_layout.equals(APP_ID)){
			show_instructions(INSTRUCTIONS3_ID); // Instruction
		}else if(display_layout.equals(INSTRUCTIONS3_ID) && instructions_completed){
			show_instructions(INSTRUCTIONS2_ID); // Back
		}else if(display_layout.equals(INSTRUCTIONS2_ID) && instructions_completed){
			show_instructions(INSTRUCTIONS1_ID); //instr anterior
		}else if (display_layout.equals(INSTRUCTIONS1_ID) && instructions_completed){
			show_title(null);
			doda.ads_interstitial(false,1);
		}else if(display_layout.equals(TITLE_ID)){
			doda.ads_interstitial(false,1);
			doda.showExitDialog(430);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doda.finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
	
	public void start_click(View v){
		doda.ads_interstitial(false,1);
		show_instructions(INSTRUCTIONS1_ID);
		
	}
	
	public void instructions_click(View v){
		// The tag must be a numeric string: a missing tag throws NullPointerException, text throws
		// NumberFormatException, and numbers outside 1 to 3 do nothing. For example, tag "2" shows
		// the third instruction panel.
		int action = Integer.valueOf(v.getTag().toString());
		switch(action){
		case 1: // FROM INSTRUCTIONS1 GO TO INSTRUCTIONS2
			show_instructions(INSTRUCTIONS2_ID);
			break;
		case 2: // FROM INSTRUCTIONS2 GO TO INSTRUCTIONS3
			show_instructions(INSTRUCTIONS3_ID);
			break;
		case 3:
			// Set before show_app so later back presses from the instruction panels can walk
			// backward.
			instructions_completed = true;
			show_app(null);
			break;
		}
		
	}
	
	public void show_app(View v){
		if(layout_app != null){
			hide_layouts();
			layout_app.setVisibility(View.VISIBLE);
			display_layout = APP_ID;
			
			// INICIAR ESTADO DE LA APP AQUI (AL MOSTRAR EL LAYOUT)
			pointer_iv.bringToFront();
			pointer_iv.invalidate();
			laser_iv.invalidate();
			doda.ads_interstitial(false,1);
			doda.rateApp(1);
		}
	}
	
	public void show_title(View v){
		if(layout_title != null){
			hide_layouts();
			layout_title.setVisibility(View.VISIBLE);
			display_layout = TITLE_ID;
		}
	}
	
	public void show_configuration(View v){
		if(layout_configuration != null){
			hide_layouts();
			layout_configuration.setVisibility(View.VISIBLE);
			display_layout = CONFIGURATION_ID;
		}
	}
	
	/**
	 * hide_layouts runs before the id is checked, so an unknown id leaves every panel hidden and
	 * display_layout unchanged.
	 */
	public void show_instructions(String ins_id){
		RelativeLayout rl = null;
		hide_layouts();
		if(ins_id.equals(INSTRUCTIONS1_ID)){
			rl =layout_instructions1;
		}else if (ins_id.equals(INSTRUCTIONS2_ID)){
			rl = layout_instructions2;
		}else if(ins_id.equals(INSTRUCTIONS3_ID)){
			rl = layout_instructions3;
		}
		
		if(rl != null){
			rl.setVisibility(View.VISIBLE);
			display_layout = ins_id;
		}
	
		
	}
	
	
	/**
	 * Each panel is null-checked, so panels that were never found or assigned are skipped.
	 */
	private void hide_layouts(){
		if(layout_title != null){
			layout_title.setVisibility(View.GONE);
		}
		if(layout_app!=null){
			layout_app.setVisibility(View.GONE);
		}
		if(layout_configuration != null){
			layout_configuration.setVisibility(View.GONE);
		}
		if(layout_instructions1 != null){
			layout_instructions1.setVisibility(View.GONE);
		}
		if(layout_instructions2 != null){
			layout_instructions2.setVisibility(View.GONE);
		}
		if(layout_instructions3 != null){
			layout_instructions3.setVisibility(View.GONE);
		}
	}
	
	private void setGradient(TextView textView,int color_ini,int color_end){
		// The gradient runs vertically from y 0 to y 50 in the text's pixel space, and CLAMP keeps
		// color_end below 50 pixels, so the title fades from light green at the top to dark green.
		Shader textShader=new LinearGradient(0, 0, 0, 50,
		        new int[]{color_ini,color_end},
		        new float[]{0,1}, Shader.TileMode.CLAMP);
		textView.getPaint().setShader(textShader);
	}
	
	public void changeBeamColor_click(View v){
		// The 25 ms pulse fires before any tag is compared, so an unmatched tag still vibrates but
		// leaves the beam image unchanged.
		vibrator.vibrate(25);
		if(v.getTag().toString().equals("blue")){
			laser_iv.setImageResource(R.drawable.beam_blue);
		}else if(v.getTag().toString().equals("red")){
			laser_iv.setImageResource(R.drawable.beam_red);
		}else if(v.getTag().toString().equals("yellow")){
			laser_iv.setImageResource(R.drawable.beam_yellow);
		}else if(v.getTag().toString().equals("green")){
			laser_iv.setImageResource(R.drawable.beam_green);
		}else if(v.getTag().toString().equals("pink")){
			laser_iv.setImageResource(R.drawable.beam_pink);
		}
	}
	
	public void animateLaserBeam(View v){
		// Fading between half and full opacity every 70 ms and restarting forever gives the beam
		// its flicker.
		AlphaAnimation alphaAnim = new AlphaAnimation(0.5f, 1.0f);
		alphaAnim.setRepeatCount(Animation.INFINITE);
		alphaAnim.setRepeatMode(Animation.RESTART);
		alphaAnim.setDuration(70);
		// Clearing first keeps repeated presses from stacking animations, and the beam is made
		// visible again because ACTION_UP leaves it INVISIBLE.
		v.clearAnimation();
		v.setVisibility(View.VISIBLE);
		v.startAnimation(alphaAnim);
	}
	
	
	View.OnTouchListener pointerTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// getAction is compared unmasked, so only plain down and up events match and
			// multi-touch pointer events fall through untouched.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				animateLaserBeam(laser_iv);
				vibrator.vibrate(40);
			}else{
				if(event.getAction()==MotionEvent.ACTION_UP){
					laser_iv.setVisibility(View.INVISIBLE);
					laser_iv.clearAnimation();
					vibrator.vibrate(10);
				}
			}
			// Returning true consumes ACTION_DOWN, which keeps the later move and up events coming
			// to this listener so the beam can be hidden.
			return true;
		}
	};
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCamera();
	}
	
	boolean previewing;
    
    public void startCamera(){
		// The previewing flag turns a second surfaceCreated during an active preview into a no-op.
		if(!previewing){
			if(usedCamera == Camera.CameraInfo.CAMERA_FACING_FRONT){
		       	camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
		    }else{
		       	camera = Camera.open (Camera.CameraInfo.CAMERA_FACING_BACK);
		    }
			// Rotates the preview image 90 degrees clockwise.
			camera.setDisplayOrientation(90);
			if (camera != null){
				try {
					camera.setPreviewDisplay(holder);
					camera.startPreview();
					// Set only after startPreview returns; stopCamera releases the camera either way.
					previewing = true;
					
				} catch (IOException e) {
					// On failure previewing stays false but camera stays assigned, so the next
					// startCamera reopens the camera.
					e.printStackTrace();
				}
			}
		}
	}
	
	public void stopCamera(){
        // Releasing frees the camera for other apps, and nulling it turns a second stopCamera into
        // a no-op. Resetting previewing lets the next surfaceCreated open the camera again.
        if(camera != null){
			camera.stopPreview();
			camera.release();
			camera = null;
			previewing = false;
		}
	}  
}
