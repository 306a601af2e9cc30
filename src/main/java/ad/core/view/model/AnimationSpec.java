/*
 * A plain mutable holder read by BaseAnimator. A repeatCount below 0 means repeat forever, and the
 * alternate directions make repeats play backwards. No units are converted here.
 */
package ad.core.view.model;

/**
 * One animation entry of a dynamic template. duration is in seconds, alpha in percent, translate
 * offsets in dp.
 */
public final class AnimationSpec {
    public String type;
    public String direction;
    public String side;
    public double duration;
    public float alphaFrom;
    public float alphaTo;
    public int repeatCount;
    public double scaleX;
    public double scaleY;
    public float swingAngle;
    public float translateX;
    public float translateY;
    public Object marqueeTagValue;
    public Object scaleTagValue;
    public Object shineTagValue;
    public Object rippleTagValue;
}
