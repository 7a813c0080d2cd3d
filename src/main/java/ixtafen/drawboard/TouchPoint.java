/*
 * Holds one touch sample (position, time, pressure) and derives distance and speed between two
 * samples; pressure is only read by toString.
 */
package ixtafen.drawboard;

public class TouchPoint {
	public float pointX;
	public float pointY;
	public long time;
	private float pressure;

	public TouchPoint() {
		
	}
	public TouchPoint(float x,float y){
		this (x,y,0,0);
	}
	
	public TouchPoint(float x,float y,float pressure, long time){
		this.pointX = x;
		this.pointY = y;
		this.time=time;
		this.pressure=pressure;
	}

	
	public TouchPoint(float f, float g, long time) {
		this (f,g,0,time);
	}

	/**
	 * Same distance as distanceTo, but without a null check; only speedTo uses it.
	 */
	private float euclideanDistance(TouchPoint other){
		return ((float) Math.sqrt(Math.pow(pointX-other.pointX, 2) + Math
				.pow(pointY-other.pointY, 2)));	  
	}

	public float distanceTo(TouchPoint other){
		// A null point counts as zero distance.
		if (other == null)
			return 0;

		float dX = other.pointX - pointX;
		float dY = other.pointY - pointY;

		return (float) Math.sqrt(dX * dX + dY * dY);
	}


	/**
	 * The int getters truncate toward zero; e.g. 3.9 gives 3 and -3.9 gives -3.
	 */
	public int getPointX(){
		return (int)pointX;
	}

	public int getPointY(){
		return (int)pointY;
	}
	public void setPointX(int x){
		this.pointX=x;
	}
	public void setPointY(int y){
		this.pointY=y;
	}

	public float velocityTo(TouchPoint other){	
		if(other==null)
			return 0;
		// Equal timestamps return 0 instead of dividing by zero.
		if(this.time==other.time)
			return  0;
		// Divides by half the time gap (this minus other); e.g. distance 10 over 4 ms gives 10 / 2
		// = 5.
		return this.distanceTo(other) / (.5f*(time-other.time));
	}

	/**
	 * Has no null or equal-time guard; with equal times the float division gives Infinity, or NaN
	 * when the points also coincide.
	 */
	public float speedTo(TouchPoint other){
		// The time gap is divided by 5 in float arithmetic before the division, so a 12 ms
		// gap counts as 2.4.
		return this.euclideanDistance(other) / ((this.time-other.time)/5f); 
	}


	@Override
	public String toString() {
		return "Point [x=" + pointX + ", y=" + pointY + ", time=" + time + ", pressure="+ pressure +"]";
	}



	
	
}
