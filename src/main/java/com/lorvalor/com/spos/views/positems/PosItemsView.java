/*
 * Builds the point-of-sale touch grid: one horizontal row of category tiles and, when a tile is
 * tapped, rows of item tiles three to a row. Tapping an item either adds it to the cart through
 * SalesCRUD or opens the cart edit dialog if the item is already there. The category tap handler
 * stores the chosen id in ItemActivity's static field and reloads MainActivity's static item
 * arrays through ItemCRUD. It then passes those arrays to setItemsView, which also switches
 * MainActivity's static empty and item containers. The constructor must receive an
 * ActionBarActivity, because every helper here is built from it.
 */
package com.lorvalor.com.spos.views.positems;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.categories.CatCRUD;
import com.lorvalor.com.database.items.ItemCRUD;
import com.lorvalor.com.database.sales.EditCartItemCustomDialog;
import com.lorvalor.com.database.sales.SalesCRUD;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.positems.MainActivity;
import pos.symatechlabs.com.spos.settings.items.ItemActivity;
import pos.symatechlabs.com.spos.utilities.Utilities;

public class PosItemsView {

    CatCRUD catCRUD;
    ItemCRUD itemCRUD;
    SalesCRUD salesCRUD;
    Context context;
    /**
     * loops holds the row count of the latest item layout. counterItems counts rows already added,
     * so while a row is built it equals that row's index, and controlValueItems is that index
     * times three, which is the row's first item. Both counters are reset at the start of
     * setItemsView.
     */
    int loops =0,colorCounter=0, counter=0, controlValue =0, controlValueItems=0, counterItems=0;
    public LayoutInflater inflator;
    /**
     * Reassigned for every tile inflated, so after a loop it refers only to the last tile; the
     * click handlers therefore read their data from the clicked view v, not from this field.
     */
    View categoryStream;
    Button button;
    View.OnClickListener listener;
    double total=0;
    /**
     * Replaced with a new dialog each time a tile for an item already in the cart is tapped.
     */
    EditCartItemCustomDialog editCartItemCustomDialog;

    ActionBarActivity activity;


    Utilities utilities;
    public PosItemsView(Context context){
        this.context = context;
        // The cast throws ClassCastException unless the context passed in is an ActionBarActivity;
        // all three CRUD helpers are built on that activity.
        activity =(ActionBarActivity)context;
        catCRUD = new CatCRUD(activity);
        itemCRUD = new ItemCRUD(activity);
        salesCRUD = new SalesCRUD(activity);
        utilities = new Utilities();
         // Used below with a null parent, so the layout attributes on each XML root are dropped;
         // item tiles get buttonParams set explicitly, while category tiles take the defaults of
         // the row they are added to.
         inflator = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

    }


        public void setView(String items[], String itemColorCode[], LinearLayout itemsContainer, View.OnClickListener listener){
        }


        /**
         * Builds one horizontal row with one tile per category and appends it to
         * mainCategoryContainer. catIDs must be at least as long as catNames, since both are read
         * at the same index. Tapping a tile reloads the item arrays and lays them out in
         * itemsContainer.
         */
        public void setView(final String catNames[], final String catIDs[], final LinearLayout mainCategoryContainer, final LinearLayout itemsContainer ){
                    final LinearLayout buttonsLayout = new LinearLayout(context);
                    buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // Minimum widths here are raw pixels, not dp.
                    buttonsLayout.setMinimumWidth(400);

                    for(int i =0; i<catNames.length; i++){
                        categoryStream = inflator.inflate(R.layout.pos_category_items_inflator, null);

                        RelativeLayout categoryContainer = (RelativeLayout)categoryStream.findViewById(R.id.categoryContainer);
                        TextView catName = (TextView)categoryStream.findViewById(R.id.catName);
                        TextView catID = (TextView)categoryStream.findViewById(R.id.catID);

                        try{
                            // A stored colour that is not a parsable integer throws
                            // NumberFormatException, which is swallowed, and the default
                            // background stays.
                            categoryContainer.setBackgroundColor(Integer.valueOf(catCRUD.getCategory(CatCRUD.CAT_COLOR_CODE, catIDs[i])));
                        }catch (java.lang.NumberFormatException e){
                        }

                        catName.setText(catNames[i]);//CATEGORY NAME
                        // The id is written into a view inside the tile so the tap handler can
                        // read it back from the clicked view.
                        catID.setText(catIDs[i]);

                        categoryStream.setMinimumWidth(400);
                        buttonsLayout.addView(categoryStream);

                        colorCounter++;

                        categoryStream.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                TextView catID = (TextView)v.findViewById(R.id.catID);
                                // The category id goes into the shared static field before the
                                // three item queries and the count check run; the results are kept
                                // in MainActivity's static arrays and then passed to setItemsView.
                                ItemActivity.CAT_ID = catID.getText().toString().trim();
                                MainActivity.itemID = itemCRUD.getItems(itemCRUD.ITEM_ID);
                                MainActivity.itemName = itemCRUD.getItems(itemCRUD.ITEM_NAME);
                                MainActivity.itemPrice = itemCRUD.getItems(itemCRUD.ITEM_PRICE);

                                // With a count of zero the previous item tiles stay on screen and
                                // only a toast is shown.
                                if(itemCRUD.count() > 0){
                                    setItemsView(MainActivity.itemName,MainActivity.itemID,MainActivity.itemPrice, itemsContainer);

                                }else{
                                    Toast.makeText(context, ConstantValues.NO_CATEGORY_ITEM, Toast.LENGTH_LONG).show();
                                }

                            }
                        });

                    }


                    // The row is appended, not swapped in, so calling this method again adds a
                    // second row of categories below the first.
                    mainCategoryContainer.addView(buttonsLayout);
                    counter ++;

        }

    /**
     * Lays out the given items in rows of three buttons.
     * @param itemNames
     * @param itemIDs
     * @param itemPrices
     * @param itemsContainer
     */
        public void setItemsView(final String itemNames[],final String itemIDs[],final String itemPrices[],final LinearLayout itemsContainer){

                    // Old rows are removed and the row counters reset, so each call rebuilds the
                    // grid from scratch; the three arrays are read at the same index and must be
                    // at least as long as itemNames.
                    itemsContainer.removeAllViews();
                    controlValueItems =0;
                    counterItems =0;

                    listener = listener;

                    try {
                          // Example: 7 items give ceil(7/3.0) = 3 rows, 3 items give 1 row, and 0
                          // items give 0 rows, in which case no row is built and the visibility
                          // switch at the end of the loop never runs.
                          loops = (int) Math.ceil(itemNames.length/3.0);// one row per three items
                    }catch (Exception e){
                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Width 0 with weight 1.3 lets the weight set the width. Against the row's
                    // weightSum of 4.0, each tile gets 1.3/4 = 32.5% of the row. Three tiles fill
                    // 97.5%, and one or two tiles leave the rest empty instead of stretching.
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    buttonParams.weight = 1.3f;
                    buttonParams.setMargins(10, 10, 10, 11);
                    buttonParams.gravity = Gravity.CENTER_VERTICAL;

                    //THIS SECTION HANDLE THE DYNAMISM OF ALL BUTTONS IN EACH STREAM
                        for(int i =0; i<loops; i++){
                                LinearLayout buttonsLayout = new LinearLayout(context);
                                buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
                                buttonsLayout.setWeightSum(4.0f);


                                //SEE IF THERE ARE MORE ITEMS THAN 3 ITEMS IN A STREAM
                                if(itemNames.length <= 3){

                                        // With three items or fewer, loops is 1, so this single
                                        // row holds every item at its own index.
                                        for(int buttons =0; buttons < itemNames.length; buttons++){
                                                categoryStream = inflator.inflate(R.layout.item_inflator, null);
                                                LinearLayout layout = (LinearLayout)categoryStream.findViewById(R.id.categoryContainer);
                                                TextView itemName = (TextView)categoryStream.findViewById(R.id.itemName);
                                                TextView itemname = (TextView)categoryStream.findViewById(R.id.itemname);
                                                TextView itemID = (TextView)categoryStream.findViewById(R.id.itemID);
                                                TextView itemPrice = (TextView)categoryStream.findViewById(R.id.itemPrice);

                                                // The visible label shows the name and price on two
                                                // lines, while itemname, itemID and itemPrice keep
                                                // the bare values for the tap handler to read back.
                                                itemName.setText(itemNames[buttons] + "\n" + itemPrices[buttons]);//ITEM NAME
                                                itemName.setTypeface(null, Typeface.BOLD);

                                                itemname.setText(itemNames[buttons]);//ITEM NAME
                                                itemID.setText(itemIDs[buttons]);
                                                itemPrice.setText(itemPrices[buttons]);

                                                categoryStream.setLayoutParams(buttonParams);
                                                categoryStream.setPadding(3, 0, 3, 0);

                                                buttonsLayout.addView(categoryStream);

                                                colorCounter++;


                                                categoryStream.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {

                                                        TextView itemname = (TextView)v.findViewById(R.id.itemname);
                                                        TextView itemID = (TextView)v.findViewById(R.id.itemID);
                                                        TextView itemPrice = (TextView)v.findViewById(R.id.itemPrice);


                                                        // An item already in the cart opens the edit dialog
                                                        // instead of being added again; the dialog is half
                                                        // the screen width, so a screen 1280 pixels wide
                                                        // gives 640 pixels.
                                                        if(salesCRUD.existsInCart(itemID.getText().toString().trim())){
                                                            editCartItemCustomDialog = new EditCartItemCustomDialog(activity,itemID.getText().toString().trim(), itemname.getText().toString().trim());
                                                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                                            DisplayMetrics dm = activity.getResources().getDisplayMetrics();


                                                            // Set The Width to 0.5 the Full Screen Width
                                                            lp.copyFrom(editCartItemCustomDialog.getWindow().getAttributes());
                                                            lp.width = (int) (dm.widthPixels * 0.5);
                                                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                                                            // The width and height in lp are applied after
                                                            // show(), and the transparent background removes the
                                                            // window's default fill behind the dialog's own
                                                            // layout.
                                                            editCartItemCustomDialog.show();
                                                            editCartItemCustomDialog.getWindow().setAttributes(lp);
                                                            editCartItemCustomDialog.getWindow().setBackgroundDrawable( new ColorDrawable ( android.graphics.Color.TRANSPARENT ) );
                                                        }else{
                                                                // replaceAll treats the currency constant as a
                                                                // regular expression. The cart handler receives the
                                                                // price text with that pattern removed and trimmed,
                                                                // together with MainActivity's container for items
                                                                // on sale.
                                                                salesCRUD.cartHandler(itemID.getText().toString().trim(), itemname.getText().toString().trim(),itemPrice.getText().toString().replaceAll(ConstantValues.KENYA_SHILLING, "").trim(), MainActivity.itemsOnSaleContainer);//add to cart
                                                        }

                                                    }
                                                });


                                                categoryStream.setOnLongClickListener(new View.OnLongClickListener() {

                                                    @Override
                                                    public boolean onLongClick( View v) {
                                                        TextView view = (TextView)v.findViewById(R.id.itemID);
                                                        // Returning false leaves the long press unconsumed,
                                                        // so Android still delivers the normal click when
                                                        // the finger lifts.
                                                        return false;
                                                    }
                                                });



                                        }



                                    itemsContainer.addView(buttonsLayout);
                                counterItems++;
                                }else{

                                    // With more than three items, every row gets exactly three
                                    // slots, and slots past the end of the array are hidden.
                                    for(int buttons =0; buttons < 3; buttons++){

                                             if(i > 0){

                                                   categoryStream = inflator.inflate(R.layout.item_inflator, null);
                                                 LinearLayout layout = (LinearLayout)categoryStream.findViewById(R.id.categoryContainer);
                                                 TextView itemName = (TextView)categoryStream.findViewById(R.id.itemName);
                                                 TextView itemname = (TextView)categoryStream.findViewById(R.id.itemname);
                                                 TextView itemID = (TextView)categoryStream.findViewById(R.id.itemID);
                                                 TextView itemPrice = (TextView)categoryStream.findViewById(R.id.itemPrice);
                                                 // counterItems equals this row's index here because
                                                 // it is only incremented after each row is added, so
                                                 // the row starts at index i*3. Example with 7 items:
                                                 // row 1 shows items 3 to 5, and row 2 shows item 6
                                                 // and hides the slots for 7 and 8.
                                                 controlValueItems= counterItems * 3;

                                                 if((controlValueItems+ buttons) >= (itemNames.length)){
                                                     // GONE takes no space, so the remaining tiles keep
                                                     // their 32.5% width; the hidden tile is still added
                                                     // to the row and wired like the others.
                                                     categoryStream.setVisibility(View.GONE);
                                                 }else{
                                                     itemName.setText(itemNames[controlValueItems + buttons] + "\n" + itemPrices[controlValueItems + buttons]);//ITEM NAME
                                                     itemName.setTypeface(null, Typeface.BOLD);

                                                     itemname.setText(itemNames[controlValueItems + buttons]);//ITEM NAME
                                                     itemID.setText(itemIDs[controlValueItems + buttons]);
                                                     itemPrice.setText(itemPrices[controlValueItems + buttons]);
                                                    colorCounter++;
                                                 }


                                                 categoryStream.setLayoutParams(buttonParams);
                                                categoryStream.setPadding(3, 0, 3, 0);
                                            }else{
                                                 // The first row reads indexes 0 to 2 directly, which
                                                 // exist because this branch is only taken with more
                                                 // than three items.
                                                 categoryStream = inflator.inflate(R.layout.item_inflator, null);
                                                 LinearLayout layout = (LinearLayout)categoryStream.findViewById(R.id.categoryContainer);
                                                 TextView itemName = (TextView)categoryStream.findViewById(R.id.itemName);
                                                 TextView itemname = (TextView)categoryStream.findViewById(R.id.itemname);
                                                 TextView itemID = (TextView)categoryStream.findViewById(R.id.itemID);
                                                 TextView itemPrice = (TextView)categoryStream.findViewById(R.id.itemPrice);

                                                 itemName.setText(itemNames[buttons] + "\n" + itemPrices[buttons]);//ITEM NAME
                                                 itemName.setTypeface(null, Typeface.BOLD);

                                                 itemname.setText(itemNames[buttons]);//ITEM NAME
                                                 itemID.setText(itemIDs[buttons]);
                                                 itemPrice.setText(itemPrices[buttons]);
                                                 categoryStream.setLayoutParams(buttonParams);
                                                 categoryStream.setPadding(3, 0, 3, 0);
                                             colorCounter++;
                                            }


                                            // Same tap behaviour as the short-list branch, reading
                                            // the values back from the tapped tile rather than
                                            // from the loop variables.
                                            categoryStream.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {

                                                    TextView itemname = (TextView)v.findViewById(R.id.itemname);
                                                    TextView itemID = (TextView)v.findViewById(R.id.itemID);
                                                    TextView itemPrice = (TextView)v.findViewById(R.id.itemPrice);


                                                    if(salesCRUD.existsInCart(itemID.getText().toString().trim())){
                                                            editCartItemCustomDialog = new EditCartItemCustomDialog(activity,itemID.getText().toString().trim(), itemname.getText().toString().trim());
                                                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                                        DisplayMetrics dm = activity.getResources().getDisplayMetrics();


                                                        // Set The Width to 0.5 the Full Screen Width
                                                        lp.copyFrom(editCartItemCustomDialog.getWindow().getAttributes());
                                                        lp.width = (int) (dm.widthPixels * 0.5);
                                                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                                                        editCartItemCustomDialog.show();
                                                        editCartItemCustomDialog.getWindow().setAttributes(lp);
                                                        editCartItemCustomDialog.getWindow().setBackgroundDrawable( new ColorDrawable ( android.graphics.Color.TRANSPARENT ) );
                                                    }else{
                                                         salesCRUD.cartHandler(itemID.getText().toString().trim(), itemname.getText().toString().trim(),itemPrice.getText().toString().replaceAll(ConstantValues.KENYA_SHILLING, "").trim(), MainActivity.itemsOnSaleContainer);//add to cart
                                                    }

                                               }
                                            });

                                        buttonsLayout.addView(categoryStream);


                                    }

                                    itemsContainer.addView(buttonsLayout);
                                    // Incrementing only after the row is added keeps counterItems
                                    // equal to the index of the next row to be built.
                                    counterItems++;

                                }

                                // These are MainActivity's static containers, not necessarily the
                                // itemsContainer argument, and they are switched once for each row
                                // built.
                                MainActivity.emptyitemsContainer.setVisibility(View.GONE);
                                MainActivity.itemsContainer.setVisibility(View.VISIBLE);


                    }



        }

}
