/*
 * Holds four totals (units sold, revenue, cost and profit) as public doubles that any code may
 * read or write; it is serializable and prints itself as space-separated name = value pairs.
 */
package talsavia;

import java.io.Serializable;

public class TStats implements Serializable {
   public double totalSold;
   public double totalRevenue;
   public double totalCost;
   public double totalProfit;

  /**
   * Changing this value makes instances serialized before the change fail to deserialize.
   */
  private static final long serialVersionUID = 2L;

  public TStats() {}

  public TStats(
      double totalSold, 
      double totalRevenue, 
      double totalCost, 
      double totalProfit) {
    this.totalSold = totalSold;
    this.totalRevenue = totalRevenue;
    this.totalCost = totalCost;
    this.totalProfit = totalProfit;
  }

@Override
  public String toString() {
    return new StringBuilder().append("totalSold = ").append(totalSold).append(" ").
                               append("totalRevenue = ").append(totalRevenue).append(" ").
                               append("totalCost = ").append(totalCost).append(" ").
                               append("totalProfit = ").append(totalProfit).append(" ").toString();
  }

}
