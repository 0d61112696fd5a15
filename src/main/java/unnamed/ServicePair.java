/*
 * An immutable pair holding one PrimarySource and one SecondarySource, both set once in the
 * constructor.
 */
package unnamed;

public final class ServicePair {
    public final PrimarySource firstSource;
    public final SecondarySource secondSource;

    public ServicePair(PrimarySource src, SecondarySource subj) {
        this.firstSource = src;
        this.secondSource = subj;
    }
}
