package orientation;

import java.util.Random;

/** Simple feed-forward neural network. **/
public class Brain {
   /** Random number generator. **/
   public static Random rng = new Random();

   // Activation values for Layer i neuron j.
   private double[][] activations;
   // Weight values for Layer i neuron j.
   private double[][][] weights;
   // Bias values for Layer i neuron j.
   private double[][] biases;
   
   // Gradients.
   private double[][] preGrads;
   private double[][] actGrads;
   private double[][][] weightGrads;
   private double[][] biasGrads;

   /** Initialize weights with random values sampled from
       within a uniform distribution. **/
   public Brain(int[] Js) {
      // Layer 0 is the input. Js[i] gives the neuron count of layer i.
      activations = new double[Js.length][];
      weights = new double[Js.length][][];
      biases = new double[Js.length][];
      preGrads = new double[Js.length][];
      actGrads = new double[Js.length][];
      weightGrads = new double[Js.length][][];
      biasGrads = new double[Js.length][];
      for(int i = 0; i < Js.length; i++) {
         activations[i] = new double[Js[i]];
         // Inputs have no weights nor biases.
         if(i > 0) {
            weights[i] = new double[Js[i]][];
            biases[i] = new double[Js[i]];
            preGrads[i] = new double[Js[i]];
            actGrads[i] = new double[Js[i]];
            weightGrads[i] = new double[Js[i]][];
            biasGrads[i] = new double[Js[i]];
            for(int j = 0; j < Js[i]; j++) {
               weights[i][j] = new double[Js[i-1]];
               // Biases are also drawn uniformly from [-1, 1).
               biases[i][j] = 2*(rng.nextDouble()-0.5);
               weightGrads[i][j] = new double[Js[i-1]];
               for(int k = 0; k < Js[i-1]; k++) 
                  // Uniform distribution between -1 and 1.
                  weights[i][j][k] = 2*(rng.nextDouble()-0.5);
            }
         }
      }
   }
   /** Copy of the network (weights and biases). **/
   public Brain copy() {
      // Num neurons per layer.
      int[] Js = new int[activations.length];
      for(int i = 0; i < activations.length; i++)
         Js[i] = activations[i].length;
      // Make new network.
      Brain copy = new Brain(Js);
      // Weights and biases.
      for(int i = 1; i < Js.length; i++)
         for(int j = 0; j < Js[i]; j++) {
            for(int k = 0; k < Js[i-1]; k++)
               copy.weights[i][j][k] = weights[i][j][k];
            copy.biases[i][j] = biases[i][j];
         }
      return copy;
   }
   /** Feed values. **/
   public void set_x(double[] x) {
      // x may be shorter than the input layer. Any remaining inputs keep their previous values.
      for(int j = 0; j < x.length; j++)
         activations[0][j] = x[j]; 
   }
   public double[] get_y() {
      // Read values.
      int i = activations.length-1;
      int J = activations[i].length;
      double[] y = new double[J];
      for(int j = 0; j < J; j++)
      y[j] = activations[i][j];
      return y;
   }
   /** Propagate the signal forward. **/
   public void think() {
      for(int i = 1; i < activations.length; i++)
         for(int j = 0; j < activations[i].length; j++) {
            // Weighted sum of incident activations.
            activations[i][j] = 0.0;
            for(int k = 0; k < activations[i-1].length; k++)
               activations[i][j] += weights[i][j][k]*activations[i-1][k];
            // Sigmoid clipping.
            activations[i][j] += biases[i][j];
            // tanh keeps each activation in (-1, 1), so targets outside that range cannot be
            // reached.
            activations[i][j] = Math.tanh(activations[i][j]);
         }
   }

   /** Feed, propagate, evaluate error, derive gradients, but do not apply them. **/
   public void learn(double[] x, double[] y) {
      // Forward pass.
      set_x(x);
      think();
      // Error signal (1) = y_i(z_J)-y^_i.  
      int I = activations.length-1;
      // This is the derivative of 0.5*(a-y)^2 with respect to a.
      for(int j = 0; j < activations[I].length; j++)
               actGrads[I][j] = (activations[I][j]-y[j]);
      // Backward pass.
      for(int i = I; i > 0; i--) {
         // Reset gradients of the previous hidden layer.
         if(i > 1)
            for(int j = 0; j < activations[i-1].length; j++)
               actGrads[i-1][j] = 0.0;
         for(int j = 0; j < activations[i].length; j++) {
            // Derivative w/ respect to preactivation signal (2):
            preGrads[i][j] = (1-activations[i][j]*activations[i][j])*actGrads[i][j];
            // Derivative w/ respect to weight set w_i1j <- w_ikj (3):
            for(int k = 0; k < activations[i-1].length; k++) {
               // Derivative w/ respect to activation signals k or L hidden(Layer i-1) (4):
               if(i > 1)
                  actGrads[i-1][k] += weights[i][j][k]*preGrads[i][j]; 
               // Gradient for this sample.
               weightGrads[i][j][k] = activations[i-1][k]*preGrads[i][j];
            }
            // Derivative w/ respect to bias set b_i1j <- w_ikj:
            biasGrads[i][j] = preGrads[i][j];
         }
      }
   }
   public double error(double[] y) {
      double error = 0.0;
      int I = activations.length-1;
      for(int j = 0; j < activations[I].length; j++) {
         double epsilon = activations[I][j]-y[j];
         error += epsilon*epsilon;
      }
      // Half the mean squared error over the outputs. For example, errors of 0.2 and 0.4 give
      // 0.5*(0.04+0.16)/2 = 0.05.
      return 0.5*error/activations[I].length;
   }
   /** Apply gradients at learning rate g to reduce error. **/
   public void apply(double g) {
      for(int i = 1; i < weights.length; i++) {
         for(int j = 0; j < weights[i].length; j++) {
            for(int k = 0; k < weights[i][j].length; k++)
               weights[i][j][k] -= g*weightGrads[i][j][k];
            biases[i][j] -= g*biasGrads[i][j];
         }
      }
   }
   /** Zero out gradients. **/
   public void zero() {
      for(int i = 1; i < weightGrads.length; i++)
         for(int j = 0; j < weightGrads[i].length; j++) {
            for(int k = 0; k < weightGrads[i][j].length; k++)
               weightGrads[i][j][k] = 0.0;
            biasGrads[i][j] = 0.0;
         }
   }
   /** One step of training on the set. 
       Return the mean error afterwards. **/
   public double train(double[][] xs, double[][] ys, double g) {
      zero();
      // Each sample's gradient is applied right after it is derived.
      for(int n = 0; n < xs.length; n++) {
         learn(xs[n],ys[n]);
         apply(g);
      }
      double error = 0.0;
      for(int n = 0; n < xs.length; n++) {
         set_x(xs[n]);
         think();
         error += error(ys[n]);
      }
      return error/xs.length;
   }
   /** Quick test. **/
   public static void main(String[] args) {
      rng = new Random();
      // Run T turns (steps).
      int T = 1000000;
      // Learning progress.
      int t = 0;
      // Sample size.
      int N = 1000;
      // Gradient descent rate.
      double g = 0.1;
      double[][] xs = new double[N][2];
      double[][] ys = new double[N][1];
      for(int n = 0; n < N; n++) {
         xs[n][0] = rng.nextDouble()-0.5;
         xs[n][1] = rng.nextDouble()-0.5;
         // The target x0+x1 lies in (-1, 1), within the tanh output range.
         ys[n][0] = xs[n][0]+xs[n][1];
      }

      Brain b = new Brain(new int[] {2,1});
      // Calling train with rate 0 leaves the weights unchanged and only reports the current mean
      // error.
      System.out.println(t+" "+b.train(xs,ys,0.0));
      while(t < T) {
         b.train(xs,ys,g);
         // t counts samples rather than steps. Each step adds N, so output appears every 100
         // steps.
         if((t += N) % 100000 == 0)
            System.out.println(t+" "+b.train(xs,ys,0.0));
      }
   }
}
