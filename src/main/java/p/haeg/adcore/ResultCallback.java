/*
 * A generic single-method callback, usable as a Java lambda, that receives one result of type R.
 */
package p.haeg.adcore;

public interface ResultCallback<R> {
    void onResult(R result);
}
