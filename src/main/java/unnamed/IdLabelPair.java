/*
 * A mutable pair of an integer id and a text label, both set at construction.
 */
package unnamed;

public class IdLabelPair {

        public int id;
        public String label;

        public IdLabelPair(int id, String label) {
            this.id = id;
            this.label = label;
        }
    }
