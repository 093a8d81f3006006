/*
 * Implements a small fully connected tanh network trained by full-batch gradient descent, where
 * derivatives with respect to every weight are carried forward layer by layer instead of
 * back-propagated. set_x and think run a forward pass, and get_y returns the last layer. da runs a
 * forward pass, fills partials from activations and weights, and adds each weight's gradient into
 * gradients. train calls zero, then da once per sample, then apply, so gradients hold only the
 * current batch's sum. main fits a deeper network to data produced by a fixed-seed random network.
 */
package orientation;

import java.util.Random;

public class OldBrain {
  /**
   * Shared by every instance: construction and copy draw initial weights from it, so reseeding it
   * first makes the weights repeatable.
   */
  public static Random rng = new Random();
  private double[][]       activations;
  /**
   * weights[i][j] holds one entry per unit of layer i-1, plus a trailing bias. weights[0] stays
   * null because the input layer has no weights.
   */
  private double[][][]     weights;
  private double[][][]     gradients;
  // partials[i][j][u][v][k]: derivative of output j of layer i with respect to weight k of unit v in layer u
  private double[][][][][] partials;

  /**
   * Layer 0 gets only an activation array. Each later unit gets prev+1 weights, uniform in [-1,
   * 1), and a partials block for layers 1 through i, since an output cannot depend on later
   * layers. Example with sizes {2, 3, 1}: the single unit of layer 2 gets 4 weights, and its
   * partials cover layer 1 (3 units × 3 weights) and layer 2 (1 unit × 4 weights).
   */
  public OldBrain(int[] layerSizes) {
    this.activations = new double[layerSizes.length][];
    this.weights = new double[layerSizes.length][][];
    this.gradients = new double[layerSizes.length][][];
    this.partials = new double[layerSizes.length][][][][];
    for (int i = 0; i < layerSizes.length; i++) {
      this.activations[i] = new double[layerSizes[i]];
      if (i == 0) {
        continue;
      }

      this.weights[i] = new double[layerSizes[i]][];
      this.gradients[i] = new double[layerSizes[i]][];
      this.partials[i] = new double[layerSizes[i]][][][];

      for (int j = 0; j < layerSizes[i]; j++) {
        this.weights[i][j] = new double[layerSizes[i - 1] + 1];
        this.gradients[i][j] = new double[layerSizes[i - 1] + 1];

        for (int k = 0; k < layerSizes[i - 1] + 1; k++) {
          this.weights[i][j][k] = 2.0 * (rng.nextDouble() - 0.5);
        }

        // Slot u = 0 stays null, so every reader of partials starts u at 1.
        this.partials[i][j] = new double[i + 1][][];
        for (int u = 1; u < i + 1; u++) {
          this.partials[i][j][u] = new double[layerSizes[u]][];
          for (int v = 0; v < this.partials[i][j][u].length; v++) {
            this.partials[i][j][u][v] = new double[layerSizes[u - 1] + 1];
          }
        }
      }
    }
  }

  /**
   * Sizes are rebuilt from the activation arrays and only weights are copied. The new network
   * still draws from rng before its weights are overwritten, and its gradients start at zero.
   */
  public OldBrain copy() {
    int[] layerSizes = new int[this.activations.length];
    for (int i = 0; i < this.activations.length; i++) {
      layerSizes[i] = this.activations[i].length;
    }
    OldBrain copy = new OldBrain(layerSizes);
    for (int i = 1; i < layerSizes.length; i++) {
      for (int j = 0; j < layerSizes[i]; j++) {
        for (int k = 0; k < layerSizes[i - 1] + 1; k++) {
          copy.weights[i][j][k] = this.weights[i][j][k];
        }
      }
    }
    return copy;
  }

  /**
   * Copies input.length values, so a shorter input leaves the remaining input activations as they
   * were.
   */
  public void set_x(double[] input) {
    for (int j = 0; j < input.length; j++) {
      this.activations[0][j] = input[j];
    }
  }

  public double[] get_y() {
    int i = this.activations.length - 1;
    int J = this.activations[i].length;
    double[] output = new double[J];
    for (int j = 0; j < J; j++) {
      output[j] = this.activations[i][j];
    }
    return output;
  }

  /**
   * Layers must be filled in increasing i because each reads the one before.
   */
  public void think() {
    for (int i = 1; i < this.activations.length; i++) {
      for (int j = 0; j < this.activations[i].length; j++) {

        this.activations[i][j] = 0.0;

        for (int k = 0; k < this.activations[i - 1].length; k++) {
          this.activations[i][j] += this.weights[i][j][k] * this.activations[i - 1][k];
        }
        // last weight is the bias
        this.activations[i][j] += this.weights[i][j][this.activations[i - 1].length];

        this.activations[i][j] = Math.tanh(this.activations[i][j]);
      }
    }
  }

  /**
   * Loads the input, runs think, then builds partials in increasing layer order, since layer i's
   * entries are sums over layer i-1's. Returns the summed squared residual divided by the number
   * of output units. gradients only grow here, so calls accumulate until zero runs.
   */
  public double da(double[] input, double[] target) {
    double error = 0.0;
    for (int j = 0; j < this.activations[0].length; j++) {
      this.activations[0][j] = input[j];
    }
    think();

    for (int i = 1; i < this.partials.length; i++) {
      for (int j = 0; j < this.partials[i].length; j++) {
        // activations already hold tanh values
        double tanhx = this.activations[i][j];
        double dtanhx = 1.0 - tanhx * tanhx;

        for (int u = 1; u < i + 1; u++) {
          // A unit depends directly only on its own weights: the derivative is dtanh times that
          // weight's input, or dtanh alone for the bias. The other units v of this layer keep
          // their allocated zeros.
          if (i == u) {
            int v = j;
            for (int k = 0; k < this.partials[i][j][u][v].length - 1; k++) {
              this.partials[i][j][u][v][k] = dtanhx * this.activations[i - 1][k];
            }
            this.partials[i][j][u][v][this.partials[i][j][u][v].length - 1] = dtanhx;
          } else {
            // Chain rule for an earlier layer u: sum, over units l of layer i-1, this unit's
            // weight to l times l's partial, then scale by dtanh.
            for (int v = 0; v < this.partials[i][j][u].length; v++) {
              for (int k = 0; k < this.partials[i][j][u][v].length; k++) {
                this.partials[i][j][u][v][k] = 0.0;
                for (int l = 0; l < this.partials[i - 1].length; l++) {
                  this.partials[i][j][u][v][k] += this.weights[i][j][l] * this.partials[i - 1][l][u][v][k];
                }
                this.partials[i][j][u][v][k] *= dtanhx;
              }
            }
          }
        }
      }
    }

    for (int i = this.activations.length - 1, j = 0; j < this.activations[i].length; j++) {

      double residual = this.activations[i][j] - target[j];
      error += residual * residual;

      for (int u = 1; u < i + 1; u++) {
        for (int v = 0; v < this.partials[i][j][u].length; v++) {
          for (int k = 0; k < this.partials[i][j][u][v].length; k++) {
            this.gradients[u][v][k] += residual * this.partials[i][j][u][v][k];
          }
        }
      }

    }

    return error / this.activations[this.activations.length - 1].length;
  }

  /**
   * A rate of 0 leaves the weights untouched, which main uses to measure error without training.
   */
  public void apply(double rate) {
    for (int u = 1; u < this.weights.length; u++) {
      for (int v = 0; v < this.weights[u].length; v++) {
        for (int k = 0; k < this.weights[u][v].length; k++) {
          this.weights[u][v][k] -= rate * this.gradients[u][v][k];
        }
      }
    }
  }

  public void zero() {
    for (int i = 1; i < this.gradients.length; i++) {
      for (int j = 0; j < this.gradients[i].length; j++) {
        for (int k = 0; k < this.gradients[i][j].length; k++) {
          this.gradients[i][j][k] = 0.0;
        }
      }
    }
  }

  /**
   * Returns the mean of da's per-sample errors. An empty inputs array gives 0/0, which is NaN.
   */
  public double train(double[][] inputs, double[][] targets, double rate) {
    double error = 0.0;
    zero();
    for (int n = 0; n < inputs.length; n++) {
      error += da(inputs[n], targets[n]);
    }
    apply(rate);
    return error / inputs.length;
  }

  public static void main(String[] argv) {

    // Fixed seed, so the teacher network and its 100 samples are identical on every run.
    OldBrain.rng = new Random(108532417L);

    int T = 10000;
    int N = 100;
    int M = 1;
    double rate = 0.01;

    // A 64-16-4-1 network with random weights serves as the target function: its outputs on inputs
    // drawn from [-1, 1) become ys.
    int[] Js0 = { 64, 16, 4, 1 };
    OldBrain net = new OldBrain(Js0);
    double[][] xs = new double[N][Js0[0]];
    double[][] ys = new double[N][Js0[Js0.length - 1]];
    for (int n = 0; n < N; n++) {

      for (int j = 0; j < Js0[0]; j++) {
        xs[n][j] = 2.0 * OldBrain.rng.nextDouble() - 1.0;
        net.activations[0][j] = xs[n][j];
      }

      net.think();
      for (int j = 0; j < Js0[Js0.length - 1]; j++) {
        ys[n][j] = net.activations[Js0.length - 1][j];
      }
    }

    int[] layerSizes = { 64, 32, 16, 8, 4, 2, 1 };
    OldBrain.rng = new Random();
    net = new OldBrain(layerSizes);
    double[][] us = new double[M][layerSizes[0]];
    double[][] vs = new double[M][layerSizes[layerSizes.length - 1]];

    // Each step trains on M samples picked with replacement, and t counts samples seen. With M = 1
    // the full-set error prints every 100 steps, 100 times over T = 10000.
    for (int t = 0; t < T;) {
      for (int m = 0; m < M; m++) {
        int n = OldBrain.rng.nextInt(N);
        for (int j = 0; j < layerSizes[0]; j++) {
          us[m][j] = xs[n][j];
        }
        for (int j = 0; j < layerSizes[layerSizes.length - 1]; j++) {
          vs[m][j] = ys[n][j];
        }
      }
      net.train(us, vs, rate);
      t += M;

      // Rate 0.0 reports the mean error over all N samples without moving any weights.
      if (t % 100 == 0)
        System.out.println(t + " " + net.train(xs, ys, 0.0));
    }
  }
}
