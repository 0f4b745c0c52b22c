/*
 * Seeds the database with a fixed starting set of taxes, categories, items and two receipt
 * settings. The constructor builds one CRUD helper per table from the given activity. preLoad
 * walks three packed strings, where records are separated by | and fields by !, and hands each
 * record's fields to the matching helper's add method. It then adds one row for each receipt type
 * with a count of 1.
 */
package com.lorvalor.com.database.onStartPreLoad;

import android.support.v7.app.ActionBarActivity;

import com.lorvalor.com.database.categories.CatCRUD;
import com.lorvalor.com.database.items.ItemCRUD;
import com.lorvalor.com.database.printer.PrinterCRUD;
import com.lorvalor.com.database.tax.TaxCRUD;

import java.util.regex.Pattern;

public class OnStartPreLoad {

	public ActionBarActivity activity;

	/**
	 * Each record is name!rate, and the rate is passed on as text, so VAT!16 gives the name VAT
	 * and the string 16.
	 */
	String taxes = "VAT!16|Catering Levy!2";

	// name!color as a packed ARGB int
	String categories = "Beverages!-11646228|Snacks!-4374511|Meals!-3775646|Desserts!-5185606";

	/**
	 * Each record needs five !-separated fields, passed to ItemCRUD.add in order; a record with
	 * fewer would throw ArrayIndexOutOfBoundsException in preLoad.
	 */
	String items="1!Soda 300ml!35!0!1,2|" +
			"1!Soda 500ml!45!0!1,2|" +
			"1!Minute Maid 500ml!55!0!1,2|" +
			"1!Novida!40!0!1,2|1!Fresh Juice!40!0!1,2|" +
			"2!Samosa!40!0!1,2|" +
			"2!Sausage!45!0!1,2|" +
			"2!Meat Pie!50!0!1,2|" +
			"2!Cake!70!0!1,2|" +
			"2!Pancake!60!0!1,2|" +
			"3!1/4 Chicken!180!0!1,2|" +
			"3!1/2 Chicken!250!0!1,2|" +
			"3!Pilau!120!0!1,2|" +
			"3!Rice!70!0!1,2|" +
			"3!Beans!50!0!1,2|" +
			"3!Chips!35!0!1,2|" +
			"3!Fish!190!0!1,2|" +
			"3!Ugali!40!0!1,2|" +
			"3!Spaghetti!150!0!1,2|" +
			"3!Mince Meat!160!0!1,2|" +
			"4!Fruit Salad!50!0!1,2|" +
			"4!Vegetable Salad!120!0!1,2|" +
			"4!Chicken Salad!200!0!1,2|" +
			"4!Cookie Dip!165!0!1,2";


    String [] taxArray;
    String [] categoryArray;
    String [] itemArray;

    CatCRUD catCRUD;
    ItemCRUD itemCRUD;
    TaxCRUD taxCRUD;
    PrinterCRUD printerCRUD;

    public OnStartPreLoad(ActionBarActivity activity){
		this.activity = activity;
        catCRUD = new CatCRUD(this.activity);
        itemCRUD = new ItemCRUD(this.activity);
        taxCRUD = new TaxCRUD(this.activity);
        printerCRUD = new PrinterCRUD(activity);
    }
    public void preLoad(){
        // The separator is quoted because a bare | is regex alternation, whose empty match would
        // split between every character; trim does not change the quoted pattern.
        taxArray = taxes.split(Pattern.quote("|").trim());

        for (int i = 0; i < taxArray.length; i++) {
            // The second argument is the record's 1-based position, so VAT gets 1 and Catering
            // Levy gets 2.
            taxCRUD.add(taxArray[i].split(Pattern.quote("!").trim())[0], Integer.toString(i + 1), taxArray[i].split(Pattern.quote("!").trim())[1]);
        }


        categoryArray = categories.split(Pattern.quote("|").trim());

        for (int i = 0; i < categoryArray.length; i++) {
            catCRUD.add(categoryArray[i].split(Pattern.quote("!").trim())[0],categoryArray[i].split(Pattern.quote("!").trim())[1] ,1);
        }

        itemArray = items.split(Pattern.quote("|").trim());

        for (int i = 0; i < itemArray.length; i++) {

            itemCRUD.add(itemArray[i].split(Pattern.quote("!").trim())[0],
                    itemArray[i].split(Pattern.quote("!").trim())[1],
                    itemArray[i].split(Pattern.quote("!").trim())[2],
                    itemArray[i].split(Pattern.quote("!").trim())[3],
                    itemArray[i].split(Pattern.quote("!").trim())[4]);
        }

        // Both receipt types start at a print count of 1, the same value the no-argument
        // PrinterCRUD.add stores when the dialog has no positive count.
        printerCRUD.add(PrinterCRUD.RECEIPT_TYPE_ONE_NAME, PrinterCRUD.RECEIPT_TYPE_ONE,"1");
        printerCRUD.add(PrinterCRUD.RECEIPT_TYPE_TWO_NAME, PrinterCRUD.RECEIPT_TYPE_TWO,"1");
    }
}
