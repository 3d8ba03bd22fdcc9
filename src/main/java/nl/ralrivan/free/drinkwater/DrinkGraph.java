/*
 * Draws a bar chart of drinks per day for today and the six days before, into a fixed 460 × 280
 * bitmap shown in an ImageView; a tap on it closes the screen. Each day's count comes from
 * Drink.getDayCount starting at that day's local midnight. Days with no drinks get neither a bar
 * nor a date label. Position 0 is today at the right edge, and higher positions move left.
 */
package nl.ralrivan.free.drinkwater;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DrinkGraph extends Activity {
	Paint p;
	Paint textPaint;
	Paint xAxes;
	final Integer GRAPH_HEIGHT=280 ;
	final Integer GRAPH_WIDTH=460 ;
	final Integer BAR_WIDTH=58 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		// The left-icon feature must be requested before setContentView, and its drawable can be
		// set only after it.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.drinkgraph);
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.graphdialog);

        p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Style.FILL);
        p.setStrokeWidth(1f);
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Style.FILL);
        textPaint.setStrokeWidth(2f);
        textPaint.setColor(0xff363636);
        textPaint.setTextSize(30);
        
        xAxes = new Paint();
        xAxes.setAntiAlias(true);
        xAxes.setStyle(Style.FILL);
        xAxes.setStrokeWidth(2f);
        xAxes.setColor(0xfffcfcfc);
        xAxes.setTextSize(22);
        
        Bitmap bitmap = Bitmap.createBitmap(GRAPH_WIDTH,GRAPH_HEIGHT,Bitmap.Config.ARGB_8888);
        // Set all the bars.
        Canvas canvas = new Canvas(bitmap);
        p.setColor(0xffd9d9d9);
        // Light grey panel inset 10 px; the bottom 30 px stay free for the date labels.
        canvas.drawRect(10,10,GRAPH_WIDTH-10,GRAPH_HEIGHT-30,p);
        GregorianCalendar calendar=new GregorianCalendar() ;
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        p.setColor(0xff0000ff);
        for (Integer c = 0;c<7;c++) {
        	Integer drinkCount = Drink.getDayCount(this,calendar.getTimeInMillis()) ;
        	if (drinkCount > 0) {
        		drawBar(canvas,c,drinkCount);
        		drawXaxes(canvas,c,calendar);
        	}
        	// Steps back one day, rolling over into the previous month when needed.
        	calendar.add(Calendar.DAY_OF_MONTH,-1);
        }

        ImageView drawingView = (ImageView) findViewById(R.id.drinkGraphCanvas);
        drawingView.setImageBitmap(bitmap);
        drawingView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

        
	}
	
	protected void drawXaxes(Canvas canvas, Integer position, GregorianCalendar cal) {
		// Label is day-month; Calendar.MONTH is zero-based, so 1 is added, e.g. 5 March gives
		// "5-3".
		String xText=String.valueOf(cal.get(Calendar.DATE))+"-"+String.valueOf(cal.get(Calendar.MONTH)+1);
		// Same x as drawBar, so the label centres under its bar.
		Integer barX=GRAPH_WIDTH-position*(BAR_WIDTH+5) - (BAR_WIDTH+10);
		int textWidth = Math.round(xAxes.measureText(xText)) ;
		canvas.drawText(xText, (barX+BAR_WIDTH/2)-(textWidth/2),GRAPH_HEIGHT-8,xAxes);
		
	}
	
	protected void drawBar(Canvas canvas, Integer position, Integer value) {
		Integer barY = GRAPH_HEIGHT - 31;
		// Each slot is 63 px wide: position 0 gives x 392 and position 6 gives x 14.
		Integer barX = GRAPH_WIDTH - position*(BAR_WIDTH+5) - (BAR_WIDTH+10);
		// 20 px per drink above a baseline at y 249: 6 drinks gives a top of 129; from 10 drinks
		// on (249 − 200 = 49) the top is clamped to 50, leaving room for the number.
		Integer barTop = barY - value*20;
		if (barTop < 50) {
			barTop=50;
		}
		LinearGradient bar = new LinearGradient(barX,barTop,barX+BAR_WIDTH-2,barY,Color.parseColor("#2c65ad"), Color.parseColor("#558ed5"),Shader.TileMode.REPEAT);
		// The shader stays on p after this call, so every later bar is painted with a gradient.
		p.setShader(bar);
		canvas.drawRect(barX,barTop,barX+BAR_WIDTH-2,barY,p);
		int textWidth = Math.round(textPaint.measureText(value.toString())) ;
		// Count centred 10 px above the bar top.
		canvas.drawText(value.toString(), (barX+BAR_WIDTH/2)-(textWidth/2),barTop-10,textPaint);
		
	}
	
}
