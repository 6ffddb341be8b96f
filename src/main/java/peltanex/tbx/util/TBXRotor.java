/*
 * Builds three 256-slot tables from a password, then substitutes one value per call. Two counters
 * move on each call, so the same input maps differently as the sequence advances.
 */
package peltanex.tbx.util;

/**
 * Rotor-style substitution cipher keyed by a password.
 */
public final class TBXRotor {

	private int t1[];
	private int t2[];
	private int t3[];
	private int n1;
	private int n2;
	private final int rs;
	private final int mask;

	/**
	 * Only the first 32 password bytes count, and an empty password makes i % pwlen throw
	 * ArithmeticException. Masking with size - 1 wraps values within size only when size is a
	 * power of two.
	 */
	public TBXRotor(byte[] pw, int size)
	{
		t1 = new int[256];
		t2 = new int[256];
		t3 = new int[256];
		byte[] buf = new byte[32];
		int pwlen, x = 0;		
		int ic, i, k;
		
		rs = size;
		mask = size - 1;
		
        n2 = 0;
        n1 = 0;
        
        for (i = 0; i < rs; i++)
        {
            t3[i]= t2[i]= t1[i]= 0;
        }

		pwlen = pw.length > buf.length ? buf.length : pw.length;
		System.arraycopy(pw, 0, buf, 0, pwlen);
		int index, random, temp;
		x = 1;
		for (i = 0; i < pwlen; i++) x = x + buf[i] + i;
		index = rotor_adjust(x);		
		for (i = 0; i < rs; i++) t1[i] = (byte)i;		
		// Shuffles t1 from the top down using password-driven indices. Each unpaired slot k in t3
		// is paired with a free lower slot found by linear probing.
		for (i = 0; i < rs; i++)
		{
			index = rotor_adjust (5 * index + buf[i % pwlen]);			
			random = index % 65521;			
			k = rs - 1 - i;
			ic = (random & mask) % (k + 1);
			random >>= 8;
			temp = t1[k];
			t1[k] = t1[ic];
			t1[ic] = (byte)temp;
            if (t3[k] != 0)continue; // already done
            ic = (random & mask) % k;
            while (t3[ic] != 0) ic = (ic + 1) % k;
            t3[k]= (byte)ic;
            t3[ic]= (byte)k;
		}				
		// t2 becomes the inverse of t1.
		for (i = 0; i < rs; i++)
		    t2[t1[i] & mask]= (byte)i;
	}

	public final int crypt(int input)
	{
		input = I_crypt(input); 
	    I_move();
	    return input;
	}
	
	private final int I_crypt(int s) {
		return(t2[(t3[(t1[(s + n1) & mask] + n2) & mask]- n2) & mask]- n1) & mask;
	}
	
	private final void I_move() {
	    // Carries into n2 when n1 wraps, like an odometer.
	    n1 = (n1 + 1) & mask; 
	    if (n1 == 0) {
			n2 = (n2+1) & mask;
		}	    
	}

	private final int rotor_adjust(int value)
	{
		int rval;			
		if (value >= 0)
			rval = value % 30000;		
		else
			rval = value * -1 * 30000;
		return rval;	
	}

}
