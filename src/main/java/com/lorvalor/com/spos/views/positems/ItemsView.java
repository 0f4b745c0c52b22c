package com.lorvalor.com.spos.views.positems;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.custom.views.CustomItemsAdapter;
import com.lorvalor.com.database.categories.CatCRUD;
import com.lorvalor.com.database.items.ItemCRUD;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.settings.items.ItemActivity;

/**
 * This class is responsible for dynamically generating the category layout
 *
 */
public class ItemsView {
    // Context reference:
    Context context;
    // Context Activity:
    ActionBarActivity activity;
    // Layout Inflator:
    public LayoutInflater inflator;
    // The listener that is supposed to process the event:
    View.OnClickListener listener;
    // The main "last" Layout where the category will be placed inside:
    View categoryStream;
    // Loop parameters:
    int loops = 0;
    /**
     * counter and colorCounter are fields that are never reset, so they keep their values across
     * calls on the same instance.
     */
    int colorCounter = 0;
    int counter = 0;
    int controlValue = 0;
    // Category Container:
    LinearLayout categoryContainer;
    // Category CRUD:
    CatCRUD catCRUD;
    ItemCRUD itemCRUD;
    // Constructor:
    public ItemsView(Context context) {
        // Setting the context variable:
        this.context = context;
        // Layout Inflator:
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The Activity:
        activity = (ActionBarActivity) context;
        // Category CRUD:
        catCRUD = new CatCRUD(activity);
        // Item CRUD
        itemCRUD = new ItemCRUD(activity);
    }

    public void setView(String[] catNames, final String[] catIDs, LinearLayout mainCategoryContainer, LinearLayout mainItemContainer)
    {
        // First we need to determine the number of rows we need. For every 3 categories we need 1 row.
        // Get the listener:
        this.listener = listener;
        try {
            // This gives one row per three categories, rounded up: 7 names give ceil(2.33) = 3
            // rows. A null array leaves loops unchanged, so the previous value is reused.
            loops = (int) Math.ceil(catNames.length / 3.00);
        }catch(Exception e){
            // Nothing:
        }
        LinearLayout.LayoutParams categoryContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams paramsForButtons = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsForButtons.weight = 1f;
        // Margins are in pixels: 3 on the left, top and bottom, and none on the right.
        paramsForButtons.setMargins(3,3,0,3);
        paramsForButtons.gravity= Gravity.CENTER_VERTICAL;


        for(int i = 0;i < loops; i++) {
            // Create a new layout to add the views to:
            LinearLayout buttonsLayout = new LinearLayout(context);
            // Setting the properties for the layout:
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            // With a weight sum of 3 and a weight of 1 per button, each button takes a third of
            // the row, whether the row has one, two or three buttons.
            buttonsLayout.setWeightSum(3);
            // Up to 3 categories fit in one row; more are split into rows of 3.
            if (catNames.length <= 3) {
                for (int buttons = 0; buttons < catNames.length; buttons++) {
                    // Inflator:
                    categoryStream = inflator.inflate(R.layout.category_inflator, null);
                    // Elements:
                    LinearLayout categoryContainer = (LinearLayout) categoryStream.findViewById(R.id.categoryContainer);
                    TextView catName = (TextView) categoryStream.findViewById(R.id.catName);
                    TextView catID = (TextView) categoryStream.findViewById(R.id.catID);
                    // Background colour:
                    categoryContainer
                            .setBackgroundColor(Integer
                                    .valueOf(catCRUD.getCategory(CatCRUD.CAT_COLOR_CODE,catIDs[colorCounter])));
                    // Setting name:
                    catName.setText(catNames[buttons]);
                    // Setting Category ID:
                    catID.setText(catIDs[buttons]);
                    // Setting the parameters:
                    categoryStream.setLayoutParams(paramsForButtons);
                    // Adding view to the buttons layout:
                    buttonsLayout.addView(categoryStream);
                    // Adding one to color counter so as to move to the next color:
                    colorCounter++;

                    // Setting OnClickListener:
                    categoryStream.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Getting the clicked CatID:
                            TextView catID = (TextView) v.findViewById(R.id.catID);
                            // Setting the cat ID:
                            ItemActivity.CAT_ID = catID.getText().toString().trim();
                            // Getting the items:
                            ItemActivity.itemID = itemCRUD.getItems(ItemCRUD.ITEM_ID);
                            ItemActivity.itemName = itemCRUD.getItems(ItemCRUD.ITEM_NAME);
                            ItemActivity.itemPrice = itemCRUD.getItems(ItemCRUD.ITEM_PRICE);
                            ItemActivity.customAdapter = new CustomItemsAdapter(activity,ItemActivity.itemName,ItemActivity.itemID,ItemActivity.itemPrice);
                            ItemActivity.list_view.setAdapter(ItemActivity.customAdapter);
                            // Notify dataset change:
                            ItemActivity.customAdapter.notifyDataSetChanged();
                            // Checking if are > 0:
                            if (itemCRUD.count() > 0) {

                            }
                        }
                    });
                }
                // Adding the buttons to the main category container:
                mainCategoryContainer.addView(buttonsLayout);
                // Incremented here as well, so counter matches the number of rows added in either
                // branch.
                counter++;

            } else {
                // remember loops is the number of rows...
                // If there are more than 3 categories, each row is limited to 3 buttons
                // and the next row continues in the main container.
                // Loop to 3:
                for (int buttons = 0; buttons < 3; buttons++) {
                    // Row 0 uses indices 0 to 2 directly. This branch only runs when there are
                    // more than three names, so those three always exist.
                    if (i > 0) {
                        // Inflator:
                        categoryStream = inflator.inflate(R.layout.category_inflator, null);
                        // Elements:
                        LinearLayout categoryContainer = (LinearLayout) categoryStream.findViewById(R.id.categoryContainer);
                        TextView catName = (TextView) categoryStream.findViewById(R.id.catName);
                        TextView catID = (TextView) categoryStream.findViewById(R.id.catID);
                        // Background colour:
                        categoryContainer.setBackgroundColor(Integer.valueOf(catCRUD.getCategory(CatCRUD.CAT_COLOR_CODE,catIDs[buttons])));
                        // counter counts rows already added. On the second row it is 1, so the
                        // slots map to names 3, 4 and 5.
                        controlValue = counter * 3;
                        // Slots past the last name are still inflated and added, but set to GONE.
                        // The row keeps its weight sum, so the remaining buttons still take a
                        // third of the width each. For example, 7 names give a third row with one
                        // visible button.
                        if ((controlValue + buttons) >= catNames.length) {
                            // We hide the categorystream:
                            categoryStream.setVisibility(View.GONE);
                        } else {
                            // Setting name:
                            catName.setText(catNames[controlValue + buttons]);
                            // Setting category ID:
                            catID.setText(catIDs[controlValue + buttons]);
                            // Background colour:
                            categoryContainer
                                    .setBackgroundColor(Integer
                                            .valueOf(catCRUD.getCategory(CatCRUD.CAT_COLOR_CODE,
                                                    catIDs[colorCounter])));
                            // colorCounter advances only for visible buttons, so it tracks the
                            // index of the next category to colour across all rows.
                            colorCounter++;
                        } // End of else:
                        // Setting the parameters:
                        categoryStream.setLayoutParams(paramsForButtons);
                    } else {
                        // Inflator:
                        categoryStream = inflator.inflate(R.layout.category_inflator, null);
                        // Elements:
                        LinearLayout categoryContainer = (LinearLayout) categoryStream.findViewById(R.id.categoryContainer);
                        TextView catName = (TextView) categoryStream.findViewById(R.id.catName);
                        TextView catID = (TextView) categoryStream.findViewById(R.id.catID);
                        // Setting name:
                        catName.setText(catNames[buttons]);
                        // Setting category ID:
                        catID.setText(catIDs[buttons]);
                        // Background colour:
                        categoryContainer
                                .setBackgroundColor(Integer
                                        .valueOf(catCRUD.getCategory(CatCRUD.CAT_COLOR_CODE,
                                                catIDs[colorCounter])));
                        // Setting the parameters:
                        categoryStream.setLayoutParams(paramsForButtons);
                        // Adding one to the color Counter
                        colorCounter++;
                    }
                    // Setting OnClickListener:
                    categoryStream.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Getting the clicked CatID:
                            TextView catID = (TextView) v.findViewById(R.id.catID);
                            // Setting the cat ID:
                            ItemActivity.CAT_ID = catID.getText().toString().trim();
                            // Getting the items:
                            ItemActivity.itemID = itemCRUD.getItems(ItemCRUD.ITEM_ID);
                            ItemActivity.itemName = itemCRUD.getItems(ItemCRUD.ITEM_NAME);
                            ItemActivity.itemPrice = itemCRUD.getItems((ItemCRUD.ITEM_PRICE));
                            ItemActivity.customAdapter = new CustomItemsAdapter(activity,ItemActivity.itemName,ItemActivity.itemID,ItemActivity.itemPrice);
                            ItemActivity.list_view.setAdapter(ItemActivity.customAdapter);
                            // Notify dataset change:
                            ItemActivity.customAdapter.notifyDataSetChanged();
                            // Checking if are > 0:
                            if (itemCRUD.count() > 0) {

                            } else {
                                // Only rows built in this branch show a message when the category
                                // has no items. The short-list branch above leaves that case
                                // silent.
                                Toast.makeText(context, ConstantValues.NO_CATEGORY_ITEM, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // Adding the button to the buttons layout:
                    buttonsLayout.addView(categoryStream);
                }
                // Adding the buttons to the main category container:
                mainCategoryContainer.addView(buttonsLayout);
                counter++;
            } // else if catNames.length <= 3
        } // loops
    }

    /**
     * This method sets the custom view for the sales
     * @param _productName the product name to show
     * @param _productPrice the product price to show
     * @param whereToPut the layout the sales row is added to
     */
    public void setSalesView(String _productName,String _productPrice,LinearLayout whereToPut)
    {
        LinearLayout salesContainer=new LinearLayout(context);
        LinearLayout.LayoutParams salesLinearLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams txNameParams=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams txPriceParams=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The weights add up to the sum of 3: the name takes 2.2/3, about 73 percent of the width,
        // and the price takes the remaining 0.8/3.
        txNameParams.weight=(float)2.2;
        txPriceParams.weight=(float)0.8;
        txNameParams.gravity= Gravity.CENTER_VERTICAL;
        txPriceParams.gravity= Gravity.CENTER_VERTICAL;
        salesContainer.setWeightSum(3);
        salesContainer.setOrientation(LinearLayout.HORIZONTAL);
        // These margins are 5 pixels above and below each sales row.
        salesLinearLayoutParams.setMargins(0,5,0,5);
        TextView itemName=new TextView(context);
        TextView itemPrice=new TextView(context);
        itemName.setText(_productName);
        itemPrice.setText(_productPrice);
        itemName.setTextColor(Color.parseColor("#000000"));
        itemPrice.setTextColor(Color.parseColor("#000000"));
        // The price text is set a second time with the same value, so it has no visible effect.
        itemPrice.setText(_productPrice);
        itemName.setLayoutParams(txNameParams);
        itemPrice.setLayoutParams(txPriceParams);
        salesContainer.addView(itemName);
        salesContainer.addView(itemPrice);
        salesContainer.setLayoutParams(salesLinearLayoutParams);
        whereToPut.addView(salesContainer);
    }
}
