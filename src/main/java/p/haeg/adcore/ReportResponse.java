/*
 * Carries a report reply's boolean status, which toString prints as status=<value>.
 */
package p.haeg.adcore;

public class ReportResponse {

    public boolean status;


    @Override
    public String toString() {
        return "AHHttpDefaultSuccess{" +
                "status=" + status +
                '}';
    }
}
