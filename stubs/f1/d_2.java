package f1;

/** Stand-in install referrer details: b() the referrer, c() click and a() install-begin seconds. */
public class d_2 {
    private final String referrer;
    private final long clickSeconds, beginSeconds;

    d_2(String referrer, long clickSeconds, long beginSeconds) {
        this.referrer = referrer;
        this.clickSeconds = clickSeconds;
        this.beginSeconds = beginSeconds;
    }

    public String b() { return referrer; }

    public long c() { return clickSeconds; }

    public long a() { return beginSeconds; }
}
