/*
 * Holds one matchup's number and three world names; sorting compares matchNumber parsed as an
 * integer, so "10" sorts after "9".
 */
package com.oblatec.gw2.wvw.data.models;

public class MatchupModel implements Comparable<MatchupModel>
{
    public String matchNumber;
    public String redWorldName;
    public String blueWorldName;
    public String greenWorldName;

    @Override
    public int compareTo(MatchupModel another)
    {
        return Integer.compare(Integer.parseInt(this.matchNumber),
                Integer.parseInt(another.matchNumber));
    }
}
