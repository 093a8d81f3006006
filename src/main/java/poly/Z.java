package poly;

public class Z {
  // Complex number manipulation
  
  private double re, im;
  
  public Z() //creates a Complex number using no arguments (0)
  {
    re = 0;
    im = 0;
  }
  
  public Z(double r) //creates a Complex number using a double argument
  {
    re = r;
    im = 0;  //same as above with the addition of 0 imaginary part
  }
  
  public Z(double r, double i) //create a Complex number using double arguments
  {
    re = r;
    im = i;
  }
  
  /**
   * Ignores this value and returns a new unit vector at the given angle.
   */
  public Z polar(double angle) //return a complex number of unit length that points to the angle (in radians)
  {
    return new Z(Math.cos(angle),Math.sin(angle));
  }
  
  public static Z polar(double amplitude, double angle) //return a complex number which points to the angle and has given amplitude
  {
    return new Z(amplitude*Math.cos(angle),amplitude*Math.sin(angle));
  }
  
  public Z copy() //return a copy of this complex number
  {
    return new Z(re,im);
  }
  
  public double re() //return the real part of a complex number
  {
    return re;
  }
  
  public double im() //return the imaginary part of a complex number
  {
    return im;
  }
  
  public void set(double r, double i) //set this complex number
  {
    re = r;
    im = i;
  }
  
  /**
   * Sets the value to a unit vector, discarding the previous magnitude.
   */
  public void set_polar(double angle) //set this complex number to point to the angle
  {
    re = Math.cos(angle);
    im = Math.sin(angle);
  }
  
  /**
   * Both parts are computed before set is called, so a or b may be this object itself.
   */
  public void set_prod(Z a, Z b) //set to product of a and b
  {
    set(a.re*b.re-a.im*b.im,a.re*b.im+a.im*b.re);
  }
  
  /**
   * Operands are read before writing, so calling x.set_sum(x, y) is fine.
   */
  public void set_sum(Z a, Z b) //set to sum of a and b
  {
    set(a.re+b.re,a.im+b.im);
  }
  
  public void set_sub(Z a, Z b) //set to subtraction between a and b
  {
    set(a.re-b.re,a.im-b.im);
  }
  
  public void re(double r)
  {
    re = r;
  }
  
  public void im(double i)
  {
    im = i;
  }
  
  /**
   * IFFT relies on this flipping only the imaginary sign, in place.
   */
  public void conj() //conjugate this complex number
  {
    im = -im;
  }
  
  public void multiply(double f) //multiply this complex number by a real constant without using complex multiplication
  {
    re = re*f;
    im = im*f;
  }
  
  public double abs() //return the magnitude of a complex number
  {
    return Math.sqrt(re*re+im*im);
  }
  
  /**
   * Angle in the range minus pi to pi; zero gives 0.
   */
  public double arg() //return the angle of a complex number
  {
    return Math.atan2(im,re);
  }
  
}
