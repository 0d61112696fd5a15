package unnamed;

/** One city found by a weather city search. */
public class CitySearchResult {

    public String id;
    public String country;
    public String name;

    public CitySearchResult(String id, String country, String name) {
        this.id = id;
        this.country = country;
        this.name = name;
    }
}
