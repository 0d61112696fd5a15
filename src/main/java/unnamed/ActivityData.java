/*
 * Holds one activity sample (intensity, steps, category and heart rate) and prints all four values
 * in its toString.
 */
package unnamed;

public class ActivityData {
  public int category;
  
  /**
   * This stays 254 when the three-argument constructor is used; only the four-argument constructor
   * replaces it.
   */
  public int heartRate = 254;
  
  public int intensity;
  
  public int steps;
  
  public ActivityData(int intensity, int steps, int category) {
    this.intensity = intensity;
    this.steps = steps;
    this.category = category;
  }
  
  public ActivityData(int intensity, int steps, int category, int heartRate) {
    this(intensity, steps, category);
    this.heartRate = heartRate;
  }
  
  @Override
  public String toString() {
    return "ActivityData{mIntensity=" + this.intensity + ", mSteps=" + this.steps + ", mCategory=" + this.category + ", mHrValue=" + this.heartRate + '}';
  }
}
