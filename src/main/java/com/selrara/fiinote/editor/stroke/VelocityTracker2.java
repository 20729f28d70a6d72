/*
 * Estimates pointer velocity from timed position samples. addSample stores samples in a 20-slot
 * ring and ignores any that arrive within 1 ms of the newest. updateVelocity takes the newest
 * samples spanning at most 100 ms and fits a polynomial of degree up to 2 in time to x and to y by
 * least squares. It keeps each linear coefficient, clamped to ±max, as the velocity the getters
 * return.
 */
package com.selrara.fiinote.editor.stroke;

public final class VelocityTracker2 {

	private final float[] xHistory=new float[20];
	private final float[] yHistory=new float[20];
	private final long[] timeHistory=new long[20];
	private int head=-1;
	private  int velocityY;
	private int velocityX;

	private static float dot(float[] s1,float[] s2,int length) {
		
		float result=0;
		for (int i=0;i<length;i++) {
			result+=s1[i]*s2[i];
		}
		return result;
	    
	}

	// Least-squares polynomial fit (QR decomposition); returns the linear coefficient
	private static float polyFit(float[] s1,float[] s2,int na,int degree) {

	    // Row i of A holds s1 raised to the power i, one column per sample, so degree counts
	    // coefficients rather than the polynomial's degree.
	    float[][] A=new float[degree][na];
		
		for (int i2=0;i2<na;i2++) {
			A[0][i2]=1;
        }
        for (int i=1;i<degree;i++) {
	        for (int i2=0;i2<na;i2++) {
	        	A[i][i2]=s1[i2]*A[i-1][i2];
	        }
	    }

	    float[][] V=new float[degree][degree];
	    float[][] T=new float[degree][na];

	    // This is Gram-Schmidt: T receives orthonormal rows (Q) and V the upper-triangular R, with
	    // V[i][j] equal to the dot product of row i of T and row j of A.
	    for (int i=0;i<degree;i++) {

	        for (int i2=0;i2<na;i2++) {
	            T[i][i2]=A[i][i2];
	        }
	        for (int i2=0;i2<i;i2++) {
	            float[] S1=T[i],S2=T[i2];
	            float projection=dot(S1,S2,na);
		        for (int i4=0;i4<na;i4++) {
		        	float d=S2[i4];
		        	S1[i4]-=d*projection;
		        }
	        }

	        float norm=0;
	        float[] S1=T[i];
	        for (int i4=0;i4<na;i4++) {
	        	float d=S1[i4];
	        	norm+=d*d;
	        }
	        norm=(float) Math.sqrt(norm);

	        // A near-zero norm means the rows are dependent, for example when all samples share
	        // one time. Float.MAX_VALUE signals that no fit is possible.
	        if (norm<1.0e-6f) {
	            return Float.MAX_VALUE;
	        }
	        float ee=1f/norm;
	        for (int i4=0;i4<na;i4++) {
	        	T[i][i4]*=ee;
	        }

	        for (int i2=0;i2<degree;i2++) {
	        	if (i2<i) {
	        		V[i][i2]=0;
	        	} else {
		            float[] S2=A[i2];
					float sum=0;
			        for (int i4=0;i4<na;i4++) {
			        	sum+=S1[i4]*S2[i4];
			        }
			        V[i][i2]=sum;
	        	}
	        }

	    }

	    float[] B=new float[degree+1];
	    // Back-substitution solves R·B = Qᵀ·s2, starting from the last coefficient. B[1] is the
	    // slope at time zero, which is the newest sample.
	    for (int i=degree;i>0;i--) {
	        B[i-1]=dot(T[i-1],s2,na);
	        for (int i2=degree-1;i2>i-1;i2--) {
	            B[i-1]-=V[i-1][i2]*B[i2];
	        }
	        B[i-1]/=V[i-1][i-1];
	    }

	    return B[1];

	}


	public final void reset() {

		timeHistory[19]=0; 
		head=-1;
		velocityY= velocityX=0;

	}

	public final void addSample(float x,float y,long now) {

		// head advances before each write, so it always indexes the newest sample.
		if (head==-1 || (now-timeHistory[head])>1) {
			if (++head>=20) {
				head=0;
			}
			xHistory[head]=x;
			yHistory[head]=y;
			timeHistory[head]=now;
		}
		
	}
	
	public final void updateVelocity(int max) {

		velocityY= velocityX=0;
		if (head==-1) {
			return;
		}
		int l=head;
		float[] xs=new float[20];
		float[] ys=new float[20];
		float[] time=new float[20];

		// collect the samples of the last 100 ms, newest first
		int n=0;
		for (int i=l;n<20 && timeHistory[(int) head]-timeHistory[i]<=100;) {
			xs[n]=xHistory[i];
			ys[n]=yHistory[i];
			// Times become seconds, zero for the newest sample and negative for older ones, so the
			// slope is in position units per second.
			time[n]=(timeHistory[(int) head]-timeHistory[i])*-.001f;
			n++;
			if (i==0) i=19; else i--;
		}
		
	    if (n<=1) {
	    	return;
	    }
	    // Two samples give a line and three or more give a quadratic. For example, two samples 10
	    // ms apart at x 0 then 5 give a velocity of 500.
	    int order=2;
	    if (order>n-1) {
	    	order=n-1;
	    }
	    float r=polyFit(time, xs, n, order+1);
	    if (r==Float.MAX_VALUE) {
	    	return;
	    }
	    velocityX=(int) r;
	    float r2=polyFit(time, ys, n, order+1);
	    if (r2==Float.MAX_VALUE) {
	    	// If y cannot be fitted, x is zeroed too, so both velocities stay zero together.
	    	velocityX= velocityY=0;
	    	return;
	    }
	    velocityY=(int) r2;

		if (velocityX > max) {
			velocityX=max;
		} else if (velocityX < -max) {
			velocityX=-max;
		}
		if (velocityY > max) {
			velocityY=max;
		} else if (velocityY < -max) {
			velocityY=-max;
		}
		
	}

	public final int getVelocityX() {
		return velocityX;
	}
	public final int getVelocityY() {
		return velocityY;
	}
	
}
