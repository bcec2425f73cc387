/*
 * Holds one schedule row: four material quantities, the type to produce, its final product and the
 * quantity to make. The constructor sets every field and there are no setters, so a record keeps
 * its values; it is Serializable and prints all seven fields through toString.
 */
package peltevia;

import java.io.Serializable;

public class ScheduleRecord implements Serializable
{
    private int quantityMaterial1;
    private int quantityMaterial2;
    private int quantityMaterial3;
    private int quantityMaterial4;
    private RawMaterialType materialToProduce;
    private RawMaterialType finalProduct;
    private int quantityToProduce;
    
    public int getQuantityMaterial1()
    {
        return quantityMaterial1;
    }
    
    public int getQuantityMaterial2()
    {
        return quantityMaterial2;
    }
    
    public int getQuantityMaterial3()
    {
        return quantityMaterial3;
    }
    
    public int getQuantityMaterial4()
    {
        return quantityMaterial4;
    }
    
    public RawMaterialType getMaterialToProduce()
    {
        return materialToProduce;
    }
    
    public RawMaterialType getFinalProduct()
    {
        return finalProduct;
    }
    
    public int getQuantityToProduce()
    {
        return quantityToProduce;
    }

    /**
     * Nothing is checked, so negative quantities and null types are stored as given.
     */
    public ScheduleRecord (int quantityMaterial1, int quantityMaterial2, int quantityMaterial3, int quantityMaterial4, RawMaterialType materialToProduce, RawMaterialType finalProduct, int quantityToProduce)
    {
        this.quantityMaterial1 = quantityMaterial1;
        this.quantityMaterial2 = quantityMaterial2;
        this.quantityMaterial3 = quantityMaterial3;
        this.quantityMaterial4 = quantityMaterial4;
        this.materialToProduce = materialToProduce;
        this.finalProduct = finalProduct;
        this.quantityToProduce = quantityToProduce;
    }
    
    /**
     * Gives, for example, "ScheduleRecord(quantityMaterial1=2, quantityMaterial2=0,
     * quantityMaterial3=1, quantityMaterial4=0, materialToProduce=Type1, finalProduct=P,
     * quantityToProduce=5)"; a null type prints as "null".
     */
    @Override
    public String toString()
    {
        StringBuilder __b = new StringBuilder( "ScheduleRecord(quantityMaterial1=" );
        __b.append( getQuantityMaterial1() );
        __b.append( ", quantityMaterial2=" );
        __b.append( getQuantityMaterial2() );
        __b.append( ", quantityMaterial3=" );
        __b.append( getQuantityMaterial3() );
        __b.append( ", quantityMaterial4=" );
        __b.append( getQuantityMaterial4() );
        __b.append( ", materialToProduce=" );
        __b.append( getMaterialToProduce() );
        __b.append( ", finalProduct=" );
        __b.append( getFinalProduct() );
        __b.append( ", quantityToProduce=" );
        __b.append( getQuantityToProduce() );
        __b.append( ")" );
        return __b.toString();
    }
    
    private static final long serialVersionUID = 1L;
}
