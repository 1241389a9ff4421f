package jet.universe;

/**
 * A join kept in the catalog's prejoins.
 */
public interface Prejoin {

    /**
     * The join as seven texts: 0 from table, 1 from column, 2 to table, 3 to column, 4 operator,
     * 5 whether it is written as SQL-92 ("true" or "false"), 6 the outer join type as a number
     * (0 inner, 1 right outer, 2 full outer, 4 left outer, 8 union).
     */
    public String[] getJoinInfo();
}
