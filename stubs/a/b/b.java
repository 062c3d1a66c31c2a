/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app calls. */
package a.b;

public class b {
    public static int c;
}
