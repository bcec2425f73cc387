/*
 * Groups ten doubles (development, maintenance, warranty and archive costs, units sold, cost of
 * goods sold, profit, price, cost and volume) into one serializable value whose toString lists
 * them in declaration order.
 */
package talsavia;

import java.io.Serializable;

/**
 * Fields are package-private, so only code in talsavia reads or sets them; the
 * no-argument constructor leaves all ten at 0.0.
 */
public class YStats implements Serializable {
  double npdCost;
  double maintainCost;
  double warrantyCost;
  double archiveCost;
  double numberSold;
  double costOfGoodsSold;
  double profit;
  double price;
  double cost;
  double volume;

  /**
   * Fixed serial version; changing it breaks reading instances serialized earlier.
   */
  private static final long serialVersionUID = 1L;

  public YStats() {}

  /**
   * Arguments are assigned by position, so swapping two of these doubles still compiles but stores
   * values in the wrong fields, e.g. passing price where cost is expected.
   */
  public YStats(
      double npdCost, 
      double maintainCost, 
      double warrantyCost, 
      double archiveCost, 
      double numberSold, 
      double costOfGoodsSold, 
      double profit, 
      double price, 
      double cost, 
      double volume) {
    this.npdCost = npdCost;
    this.maintainCost = maintainCost;
    this.warrantyCost = warrantyCost;
    this.archiveCost = archiveCost;
    this.numberSold = numberSold;
    this.costOfGoodsSold = costOfGoodsSold;
    this.profit = profit;
    this.price = price;
    this.cost = cost;
    this.volume = volume;
  }

  @Override
  public String toString() {
    // Each value is followed by a space, so the returned string ends with a trailing space.
    return new StringBuilder().append("npdCost = ").append(npdCost).append(" ").
                               append("maintainCost = ").append(maintainCost).append(" ").
                               append("warrantyCost = ").append(warrantyCost).append(" ").
                               append("archiveCost = ").append(archiveCost).append(" ").
                               append("numberSold = ").append(numberSold).append(" ").
                               append("costOfGoodsSold = ").append(costOfGoodsSold).append(" ").
                               append("profit = ").append(profit).append(" ").
                               append("price = ").append(price).append(" ").
                               append("cost = ").append(cost).append(" ").
                               append("volume = ").append(volume).append(" ").toString();
  }

}
