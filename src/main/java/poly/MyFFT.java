package poly;

public class MyFFT {
  public static void FFT(Z[] data)
  { 
    // in-place FFT of a data array (simple radix 2)
    // data - array of complex numbers, its length must be a power of 2
    int N = data.length, N_2 = N / 2, j = N_2, i, k, M, le, le_2, Nm1, jm1, l;
    // N must be a power of two; otherwise the rounded stage count and bit reversal give a wrong
    // result.
    M = (int) Math.round(Math.log(N) / Math.log(2)); //log(N)/log(2)
    Z temp = new Z();
    //-----Bit Reversal
    for (i = 1; i < N - 1; i++) {
      if (i < j) {
        // Array references are swapped, not values, so the Z objects move between slots.
        temp = data[j];
        data[j] = data[i];
        data[i] = temp;
      }
      k = N_2;
      // Reversed-order increment: clear the high set bits of j and then set the first clear one.
      while (k <= j) {
        j = j - k;
        k = k / 2;
      }
      j = j + k;
    }
    //-----FFT
    le = 1;
    Nm1 = N - 1;
    for (l = 1; l <= M; l++) // loops thru stages
    {                         // Parameters that for a specific "l" 
      le_2 = le;
      le = 2 * le;
      double ur = 1;          // U,W rotation vector for the recursion
      double ui = 0;
      // Twiddle step for a span of le; the minus sign on si gives the forward transform.
      double sr = Math.cos(Math.PI / le_2);
      double si = -Math.sin(Math.PI / le_2);
      for (j = 1; j <= le_2; j++) // loops thru sub DFT's
      {
        jm1 = j - 1;
        for (i = jm1; i <= Nm1; i = i + le) // loops thru butterflies
        {
          k = i + le_2; //index of Upper butterfly wing
          //lower butterfly wing
          double tr = data[k].re() * ur - data[k].im() * ui, ti = data[k].re() * ui + data[k].im() * ur;
          // The lower wing must be written before the upper, since it reads the old data[i].
          data[k].re(data[i].re() - tr); data[k].im(data[i].im() - ti); //subtraction for the new bfly wing
          data[i].re(data[i].re() + tr); data[i].im(data[i].im() + ti);
        } // end Butterfly loop
        // The rotation factor is advanced by multiplying, not by calling cos and sin each time.
        double tr = ur; // recursive update of the U,W rotation factors
        ur = tr * sr - ui * si;
        ui = tr * si + ui * sr;
      } // end loop on sub FFT's
    } // end loop on log(N) FFT stages
  } // FFT ends here
  
  /**
   * Inverse by conjugating, transforming and conjugating again; no 1/N scaling is applied, so a
   * round trip multiplies values by N.
   */
  public static void IFFT(Z[] data)
  {
    int N = data.length;
    // conjugate
    for (int i = 0; i < N; i++)  {
      data[i].conj();
    }
    FFT(data);
    // conjugate
    for (int i = 0; i < N; i++) 
      data[i].conj();
  }
  
  public static void FFT2D(Z[] d, int N, int P)
  {
    //this routine calculates FFT2D of complex data of size N x P
    
    // NOTICE! THE DATA ARE FLATTENED, THEY ARE STORED SEQUENTIALLY,
    // ROW BY ROW: P ROWS OF N ELEMENTS EACH
    
    Z tableau[] = new Z[N];
    
    int kj = 0; //counter of numbers of elements taken from the original table
    //FFT by rows
    for (int j = 0; j < P; ++j) {
      if (j%100 == 0)
        System.out.println("FFT2D: "+(0+0.5*j/P)+" %");
      for (int i = 0; i < N; i++)
        tableau[i] = d[kj++];
      // Rows are N long and columns P long, so both must be powers of two.
      MyFFT.FFT(tableau);
      // Resets kj to the row start so the transformed row is written back in place.
      kj = j*N;
      for (int i = 0; i < N; i++)
        d[kj++] = tableau[i];
    }
    
    // A square array can reuse the row buffer for columns.
    if (!(N==P))
      tableau = new Z[P];
    
    //FFT by columns
    for (int i = 0; i < N; i++) {
      if (i%100 == 0)
        System.out.println("FFT2D: "+(0.5+0.5*i/N)+" %");
      kj = i;
      for (int j = 0; j < P; j++) {
        tableau[j] = d[kj];
        kj = kj + N;
      }
      MyFFT.FFT(tableau);  //perform 1D FFT by columns
      kj = i;
      for (int j = 0; j < P; j++) {
        d[kj] = tableau[j];
        kj = kj + N;
      }
    }
  }
  
  public static double[] IFFT2D(Z[] d, int N, int P)
  {
    //this routine calculates the inverse FFT2D of complex data of size N x P
    //and returns the minimum and maximum of the real parts of the result
    
    // NOTICE! THE DATA ARE FLATTENED, THEY ARE STORED SEQUENTIALLY,
    // ROW BY ROW: P ROWS OF N ELEMENTS EACH
    
    Z[] tableau = new Z[N];
    
    // The returned min and max are read from unscaled real parts, after the column pass.
    double min = 1e100;
    double max = -1e100;
    
    int kj = 0; //counter of numbers of elements taken from the original table
    //IFFT by rows
    for (int j = 0; j < P; ++j) {
      if (j%100 == 0)
        System.out.println("IFFT2D: "+(0+0.5*j/P)+" %");
      for (int i = 0; i < N; i++)
        tableau[i] = d[kj++];
      IFFT(tableau);
      kj = j*N;
      for (int i = 0; i < N; i++)
        d[kj++] = tableau[i];
    }
    
    if (!(N==P))
      tableau = new Z[P];
    
    //IFFT by columns
    for (int i = 0; i < N; i++) {
      if (i%100 == 0)
        System.out.println("IFFT2D: "+(0.5+0.5*i/N)+" %");
      kj = i;
      for (int j = 0; j < P; j++) {
        tableau[j] = d[kj];
        kj = kj + N;
      }
      IFFT(tableau);  //perform 1D IFFT by columns
      kj = i;
      for (int j = 0; j < P; j++) {
        d[kj] = tableau[j];
        kj = kj + N;
        if (tableau[j].re() < min)
          min = tableau[j].re();
        if (tableau[j].re() > max)
          max = tableau[j].re();
      }
    }
    double [] M_extremes = new double[] {min, max};
    return M_extremes;
  }
  
  
}
