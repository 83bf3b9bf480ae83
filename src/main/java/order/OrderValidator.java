/*
 * Checks an order's quantity and price against the previous order and four rule flags, all held in
 * static fields that every caller shares. setRules and setPreviousOrder must run before either
 * validate method, because the rule checks call equals on the flag strings. Each validate method
 * returns the message of the first check that fails, or "Success" when every check passes.
 */
package order;

import app.util2.NumberFormatter;

public class OrderValidator {

	/**
	 * Process-wide state, so the last call to a setter applies to every later validation.
	 */
	private static String previousQuantity = null;
	private static String previousPrice = null;
	private static String quantityMustNotDecrease = null;
	private static String quantityMustNotIncrease = null;
	private static String priceMustNotDecrease = null;
	private static String priceMustNotIncrease = null;

	public static void setPreviousOrder(String prevQty, String prevPrice){
		previousQuantity = prevQty;
		previousPrice = prevPrice;
	}

	/**
	 * Each flag is compared with exactly "false", case-sensitive; any other value turns that rule
	 * off.
	 */
	public static void setRules(String quantityMustNotDecrease, 
			String quantityMustNotIncrease, 
			String priceMustNotDecrease, 
			String priceMustNotIncrease){
		OrderValidator.quantityMustNotDecrease = quantityMustNotDecrease;
		OrderValidator.quantityMustNotIncrease = quantityMustNotIncrease;
		OrderValidator.priceMustNotDecrease = priceMustNotDecrease;
		OrderValidator.priceMustNotIncrease = priceMustNotIncrease;
	}

	public static String validateOrder(String strSide,
			String strPrice,
			String strQuantity,
			String strPassword){
		// Checks run in this order: empty quantity, empty price, zero quantity, zero price, empty
		// password, unchanged order, then the four direction rules.
		if(strQuantity == null || strQuantity.equals("") || strQuantity.length() == 0){
			return "Quantity is empty";
		}else if(strPrice == null || strPrice.equals("") || strPrice.length() == 0){
			return "Price is empty";
		}else if(NumberFormatter.isZero(strQuantity)){
			return "Quantity cannot be 0";
		}else if(NumberFormatter.isZero(strPrice)){
			return "Price cannot be 0";
		}else if(strPassword.equals("") || strPassword.length() == 0){
			return "Password is empty";
		}else if(strQuantity.equals(previousQuantity) && strPrice.equals(previousPrice)){
			return "Quantity and price cannot be same as previous order";
		}else if(quantityMustNotDecrease.equals("false") && NumberFormatter.isGreater(strQuantity, previousQuantity)){
			return "Quantity should be less than the previous quantity";
		}else if(quantityMustNotIncrease.equals("false") && NumberFormatter.isGreater(previousQuantity, strQuantity)){
			return "Quantity should be greater than the previous quantity";
		}else if(priceMustNotDecrease.equals("false") && NumberFormatter.isGreater(strPrice, previousPrice)){
			return "Price should be less than the previous price";
		}else if(priceMustNotIncrease.equals("false") && NumberFormatter.isGreater(previousPrice, strPrice)){
			return "Price should be greater than the previous price";
		}else {
			return "Success";
		}
	}

	public static String validateQuantityOrPrice(String strInput,
			String strPassword,
			boolean validatingQuantity){
		// The flag picks which single field and which two rules apply. The unchanged check rejects
		// a match of that field alone, unlike validateOrder, which needs both fields to match.
		if(validatingQuantity){
			if(strInput == null || strInput.equals("") || strInput.length() == 0){
				return "Quantity is empty";
			}else if(NumberFormatter.isZero(strInput)){
				return "Quantity cannot be 0";
			}else if(strPassword.equals("") || strPassword.length() == 0){
				return "Password is empty";
			}else if(strInput.equals(previousQuantity)){
				return "Quantity cannot be same as previous order";
			}else if(quantityMustNotDecrease.equals("false") && NumberFormatter.isGreater(strInput, previousQuantity)){
				return "Quantity should be less than the previous quantity";
			}else if(quantityMustNotIncrease.equals("false") && NumberFormatter.isGreater(previousQuantity, strInput)){
				return "Quantity should be greater than the previous quantity";
			}else {
				return "Success";
			}
		}else{
			// Mirrors the quantity branch using the price messages, previousPrice and the two
			// price rules.
			if(strInput == null || strInput.equals("") || strInput.length() == 0){
				return "Price is empty";
			}else if(NumberFormatter.isZero(strInput)){
				return "Price cannot be 0";
			}else if(strPassword.equals("") || strPassword.length() == 0){
				return "Password is empty";
			}else if(strInput.equals(previousPrice)){
				return "Price cannot be same as previous order";
			}else if(priceMustNotDecrease.equals("false") && NumberFormatter.isGreater(strInput, previousPrice)){
				return "Price should be less than the previous price";
			}else if(priceMustNotIncrease.equals("false") && NumberFormatter.isGreater(previousPrice, strInput)){
				return "Price should be greater than the previous price";
			}else {
				return "Success";
			}
		}
	}
}
