package com.calnenia.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.calnenia.model.dtClientFull;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.services.Log;
import com.calnenia.services.ServerLog;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Helper over the local route database; the shown methods read and write Route_Details,
 * New_Customers and Route_Expenses_Incomes.
 */
public class DaoOpenHelper extends SQLiteOpenHelper {

    /**
     * Overwritten by every call to updateFullClient with the route record built from the customer
     * being saved.
     */
    private dtRoute_Daily Client;
    /**
     * Format used for Dateof_Sale, e.g. "2024-03-05 14:07:09" with 24-hour hours.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Llena el model dclientFull con el cursor
     * parametro de entrada Cursor cursor
     */
    private dtClientFull setCursor2fullClient(Cursor cursor) {
        dtClientFull _fullCustomer = new dtClientFull();
        _fullCustomer.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
        _fullCustomer.setId_Customer(cursor.getLong(cursor.getColumnIndex("id_Customer")));
        _fullCustomer.setId_DRoute(cursor.getLong(cursor.getColumnIndex("id_DRoute")));
        _fullCustomer.setDocument_id(cursor.getString(cursor.getColumnIndex("Document_id")));
        _fullCustomer.setDocument_Tax(cursor.getString(cursor.getColumnIndex("Document_Tax")));
        _fullCustomer.setName(cursor.getString(cursor.getColumnIndex("Name")));
        _fullCustomer.setSurName(cursor.getString(cursor.getColumnIndex("SurName")));
        _fullCustomer.setNickName(cursor.getString(cursor.getColumnIndex("NickName")));
        _fullCustomer.setReference(cursor.getString(cursor.getColumnIndex("Reference")));
        _fullCustomer.setAddress(cursor.getString(cursor.getColumnIndex("Address")));
        _fullCustomer.setCity(cursor.getString(cursor.getColumnIndex("City")));
        _fullCustomer.setNeighborhood(cursor.getString(cursor.getColumnIndex("Neighborhood")));
        _fullCustomer.setPostalCode(cursor.getString(cursor.getColumnIndex("PostalCode")));
        _fullCustomer.setTelephone(cursor.getString(cursor.getColumnIndex("Telephone")));
        _fullCustomer.setCelular(cursor.getString(cursor.getColumnIndex("Celular")));
        _fullCustomer.setSynchronized(cursor.getString(cursor.getColumnIndex("Synchronized")));
        _fullCustomer.setNewKeys_id(cursor.getString(cursor.getColumnIndex("NewKeys_id")));
        _fullCustomer.setId_Product(cursor.getLong(cursor.getColumnIndex("id_Product")));
        _fullCustomer.setAmount(cursor.getDouble(cursor.getColumnIndex("Amount")));
        _fullCustomer.setPayment_Number(cursor.getInt(cursor.getColumnIndex("Payment_Number")));
        _fullCustomer.setPay_frequency(cursor.getInt(cursor.getColumnIndex("Pay_frequency")));
        _fullCustomer.setInterest_rate(cursor.getDouble(cursor.getColumnIndex("Interest_rate")));
        _fullCustomer.setId_Loan(cursor.getLong(cursor.getColumnIndex("id_Loan")));
        _fullCustomer.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        _fullCustomer.setWeekDay_Collect(cursor.getInt(cursor.getColumnIndex("Week_Day_Collect")));
        // The Fee_Value column fills PeriodValue_Collect, the same pairing used when the values
        // are written.
        _fullCustomer.setPeriodValue_Collect(cursor.getDouble(cursor.getColumnIndex("Fee_Value")));
        _fullCustomer.setCheck_Call(cursor.getString(cursor.getColumnIndex("Check_Call")));
        _fullCustomer.setService(cursor.getString(cursor.getColumnIndex("Service")));
        return _fullCustomer;
    }

    /**
     * Llena el model dclientFull con el cursor, sin Check_Call ni Service
     * parametro de entrada Cursor cursor
     */
    private dtClientFull setCursor2fullClienttoUpdate(Cursor cursor) {
        dtClientFull _fullCustomer = new dtClientFull();
        _fullCustomer.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
        _fullCustomer.setId_Customer(cursor.getLong(cursor.getColumnIndex("id_Customer")));
        _fullCustomer.setId_DRoute(cursor.getLong(cursor.getColumnIndex("id_DRoute")));
        _fullCustomer.setDocument_id(cursor.getString(cursor.getColumnIndex("Document_id")));
        _fullCustomer.setDocument_Tax(cursor.getString(cursor.getColumnIndex("Document_Tax")));
        _fullCustomer.setName(cursor.getString(cursor.getColumnIndex("Name")));
        _fullCustomer.setSurName(cursor.getString(cursor.getColumnIndex("SurName")));
        _fullCustomer.setNickName(cursor.getString(cursor.getColumnIndex("NickName")));
        _fullCustomer.setReference(cursor.getString(cursor.getColumnIndex("Reference")));
        _fullCustomer.setAddress(cursor.getString(cursor.getColumnIndex("Address")));
        _fullCustomer.setCity(cursor.getString(cursor.getColumnIndex("City")));
        _fullCustomer.setNeighborhood(cursor.getString(cursor.getColumnIndex("Neighborhood")));
        _fullCustomer.setPostalCode(cursor.getString(cursor.getColumnIndex("PostalCode")));
        _fullCustomer.setTelephone(cursor.getString(cursor.getColumnIndex("Telephone")));
        _fullCustomer.setCelular(cursor.getString(cursor.getColumnIndex("Celular")));
        _fullCustomer.setSynchronized(cursor.getString(cursor.getColumnIndex("Synchronized")));
        _fullCustomer.setNewKeys_id(cursor.getString(cursor.getColumnIndex("NewKeys_id")));
        _fullCustomer.setId_Product(cursor.getLong(cursor.getColumnIndex("id_Product")));
        _fullCustomer.setAmount(cursor.getDouble(cursor.getColumnIndex("Amount")));
        _fullCustomer.setPayment_Number(cursor.getInt(cursor.getColumnIndex("Payment_Number")));
        _fullCustomer.setPay_frequency(cursor.getInt(cursor.getColumnIndex("Pay_frequency")));
        _fullCustomer.setInterest_rate(cursor.getDouble(cursor.getColumnIndex("Interest_rate")));
        _fullCustomer.setId_Loan(cursor.getLong(cursor.getColumnIndex("id_Loan")));
        _fullCustomer.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        _fullCustomer.setWeekDay_Collect(cursor.getInt(cursor.getColumnIndex("Week_Day_Collect")));
        _fullCustomer.setPeriodValue_Collect(cursor.getDouble(cursor.getColumnIndex("Fee_Value")));
        return _fullCustomer;
    }

    /**
     * Modifica los clientes en la ruta diaria
     *
     * @param customer cliente que va a ser modificado
     * @return 1 (Exitoso) 0 (No Exitoso)
     */
    public int updateClient(dtRoute_Daily customer) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        Log.i("DaoOpen", "update client" + customer.get_id_Customer() + " / " + customer.getVisible());
        values.put("FinalValue", customer.get_FinalValue());
        values.put("NumberPayments", customer.get_NumberPayments());
        values.put("NickName", customer.get_NickName());
        values.put("Payment_number", customer.get_Payment_number());
        values.put("TAmount_paid", customer.get_TAmount_paid());
        // Null optional fields are left out of the values, so the stored column keeps its current
        // value instead of being set to NULL.
        if (customer.get_Comments() != null) {
            values.put("Comments", customer.get_Comments());
        }
        values.put("Checked", customer.get_Checked());
        values.put("Synchronized", customer.get_Synchronized());
        if (customer.get_NewKeys_id() != null) {
            values.put("NewKeys_id", customer.get_NewKeys_id());
        }
        if (customer.get_CollectPmwithKey() != null) {
            values.put("CollectPmwithKey", customer.get_CollectPmwithKey());
        }
        values.put("TransactionID", customer.get_TransactionID());

        if (customer.getId_RoutePrefix() != null)
            values.put("id_RoutePrefix", customer.getId_RoutePrefix());
        if (customer.get_Phone() != null)
            values.put("Phone", customer.get_Phone());
        if (customer.getKeyAuth() != null)
            values.put("keyAuth", customer.getKeyAuth());
        values.put("OrderIndex_New", customer.get_OrderIndex_New());

        if (customer.getDataGPS() != null)
            values.put("dataGPS", customer.getDataGPS());
        if (customer.getDateOfSale() != null)
            values.put("Dateof_Sale", dateFormat.format(customer.getDateOfSale()));
        values.put("pay_frequency", customer.getPayFrequency());
        values.put("Week_Day_Collect", customer.getWeekDay_Collect());
        values.put("Fee_Value", customer.getPeriodValue_Collect());

        // Any visible value other than "Y", including "N", is stored as lowercase 'y', so a hidden
        // row becomes visible again. A null value leaves the column untouched.
        if (customer != null) Log.i("DAoOpenHelper", "visible = " + customer.getVisible());
        if (customer != null && customer.getVisible() != null && customer.getVisible().compareTo("Y") != 0)
            values.put("visible", String.valueOf('y'));
        if (customer.getAlarm() != null)
            values.put("alarm", customer.getAlarm());

        int alteredRegister = db.update(
                "Route_Details",
                values,
                "_id=?",
                new String[]{String.valueOf(customer.get_id0())});

        // Runs after the row update, through its own call, and whether or not any row matched.
        updateDateof_Payment(customer.get_id0());

        // Keys are inserted only when NewKeys_id has text other than spaces.
        if (customer.get_NewKeys_id() != null && customer.get_NewKeys_id().trim().length() > 0)
            insKeys(customer);
        closeResources(null, db);

        return alteredRegister;
    }

    /**
     * Actualiza la alarma y el indice de orden del cliente en la ruta diaria
     *
     * @param customer cliente que va a ser modificado
     * @return numero de registros modificados
     */
    public int updateAlarmPedingPayment(dtRoute_Daily customer) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (!customer.getAlarm().equals(""))
            values.put("alarm", customer.getAlarm());
        values.put("OrderIndex_New", customer.get_OrderIndex_New());
        int alteredRegister = db.update(
                "Route_Details",
                values,
                "_id=?",
                new String[]{String.valueOf(customer.get_id0())});

        updateDateof_Payment(customer.get_id0());

        if (customer.get_NewKeys_id().trim().length() > 0)
            insKeys(customer);
        closeResources(null, db);
        return alteredRegister;
    }

    /**
     * Modifica los clientes en la ruta diaria
     *
     * @param customer cliente que va a ser modificado
     * @return 1 (Exitoso) 0 (No Exitoso)
     */
    public int updateClientTransaction(dtRoute_Daily customer, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        Log.i("DaoOpen", "update client" + customer.get_id_Customer() + " / " + customer.getVisible());
        values.put("FinalValue", customer.get_FinalValue());
        values.put("NumberPayments", customer.get_NumberPayments());
        values.put("NickName", customer.get_NickName());
        values.put("Payment_number", customer.get_Payment_number());
        values.put("TAmount_paid", customer.get_TAmount_paid());
        if (customer.get_Comments() != null) {
            values.put("Comments", customer.get_Comments());
        }
        values.put("Checked", customer.get_Checked());
        values.put("Synchronized", customer.get_Synchronized());
        if (customer.get_NewKeys_id() != null) {
            values.put("NewKeys_id", customer.get_NewKeys_id());
        }
        if (customer.get_CollectPmwithKey() != null) {
            values.put("CollectPmwithKey", customer.get_CollectPmwithKey());
        }
        values.put("TransactionID", customer.get_TransactionID());

        if (customer.getId_RoutePrefix() != null)
            values.put("id_RoutePrefix", customer.getId_RoutePrefix());
        if (customer.get_Phone() != null)
            values.put("Phone", customer.get_Phone());
        if (customer.getKeyAuth() != null)
            values.put("keyAuth", customer.getKeyAuth());
        values.put("OrderIndex_New", customer.get_OrderIndex_New());
        if (customer.getDataGPS() != null)
            values.put("dataGPS", customer.getDataGPS());
        if (customer.getDateOfSale() != null)
            values.put("Dateof_Sale", dateFormat.format(customer.getDateOfSale()));
        values.put("pay_frequency", customer.getPayFrequency());
        values.put("Week_Day_Collect", customer.getWeekDay_Collect());
        values.put("Fee_Value", customer.getPeriodValue_Collect());

        // Unlike updateClient, this method never writes the alarm column.
        if (customer != null) Log.i("DAoOpenHelper", "visible = " + customer.getVisible());
        if (customer != null && customer.getVisible() != null && customer.getVisible().compareTo("Y") != 0)
            values.put("visible", String.valueOf('y'));

        int alteredRegister = db.update(
                "Route_Details",
                values,
                "_id=?",
                new String[]{String.valueOf(customer.get_id0())});

        updateDateofPaymentTransaction(customer.get_id0(), db);

        // insKeys is called without the db passed in here.
        if (customer.get_NewKeys_id() != null && customer.get_NewKeys_id().trim().length() > 0)
            insKeys(customer);

        return alteredRegister;
    }

    /**
     * Modifica un cliente de la ruta diaria dados el idCustomer e idLoan
     *
     * @param customer cliente que va a ser modificado
     * @return numero de registros modificados
     */
    public int updateCustomerByIds(dtRoute_Daily customer) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("FinalValue", customer.get_FinalValue());
        values.put("NumberPayments", customer.get_NumberPayments());
        values.put("NickName", customer.get_NickName());
        values.put("Payment_number", customer.get_Payment_number());
        values.put("TAmount_paid", customer.get_TAmount_paid());
        if (customer.get_Comments() != null) {
            values.put("Comments", customer.get_Comments());
        }
        values.put("Checked", customer.get_Checked());
        values.put("Synchronized", customer.get_Synchronized());
        if (customer.get_NewKeys_id() != null) {
            values.put("NewKeys_id", customer.get_NewKeys_id());
        }
        if (customer.get_CollectPmwithKey() != null) {
            values.put("CollectPmwithKey", customer.get_CollectPmwithKey());
        }
        values.put("TransactionID", customer.get_TransactionID());

        if (customer.getId_RoutePrefix() != null)
            values.put("id_RoutePrefix", customer.getId_RoutePrefix());
        if (customer.get_Phone() != null)
            values.put("Phone", customer.get_Phone());
        if (customer.getKeyAuth() != null)
            values.put("keyAuth", customer.getKeyAuth());
        values.put("OrderIndex_New", customer.get_OrderIndex_New());
        if (customer.getDataGPS() != null)
            values.put("dataGPS", customer.getDataGPS());
        if (customer.getDateOfSale() != null)
            values.put("Dateof_Sale", dateFormat.format(customer.getDateOfSale()));
        values.put("pay_frequency", customer.getPayFrequency());
        values.put("Week_Day_Collect", customer.getWeekDay_Collect());
        values.put("Fee_Value", customer.getPeriodValue_Collect());

        int alteredRegister = db.update(
                "Route_Details",
                values,
                "id_Customer=? AND id_Loan=?",
                new String[]{Long.toString(customer.get_id_Customer()),
                        Long.toString(customer.get_id_Loan())});

        updateDateof_PaymentByIds(customer.get_id_Customer(), customer.get_id_Loan());

        if (customer.get_NewKeys_id() != null && customer.get_NewKeys_id().trim().length() > 0)
            insKeys(customer);

        closeResources(null, db);
        return alteredRegister;
    }

    /**
     * Guarda o modifica un cliente en la tabla de nuevos clientes.
     * si el cliente no fue guardado lo guarda y luego crea el cliente en la ruta diaria, guardando su id en id_DRoute
     *
     * @param fullCustomer cliente a guardar
     * @param dataGPS      datos GPS de la venta
     * @return id del cliente, -1 si hubo error, -2 si la transaccion ya existe
     */
    public long updateFullClient(dtClientFull fullCustomer, String dataGPS) {
        SQLiteDatabase db = null;
        ContentValues contentValues = new ContentValues();
        long id;
        try {
            contentValues.put("id_DRoute", fullCustomer.getId_DRoute());
            contentValues.put("Document_id", fullCustomer.getDocument_id());
            contentValues.put("Document_Tax", fullCustomer.getDocument_Tax());
            contentValues.put("Name", fullCustomer.getName());
            contentValues.put("SurName", fullCustomer.getSurName());
            contentValues.put("NickName", fullCustomer.getNickName());
            contentValues.put("Reference", fullCustomer.getReference());
            contentValues.put("Address", fullCustomer.getAddress());
            contentValues.put("City", fullCustomer.getCity());
            contentValues.put("Neighborhood", fullCustomer.getNeighborhood());
            contentValues.put("PostalCode", fullCustomer.getPostalCode());
            contentValues.put("Telephone", fullCustomer.getTelephone());
            contentValues.put("Celular", fullCustomer.getCelular());
            contentValues.put("Synchronized", fullCustomer.getSynchronized());
            contentValues.put("NewKeys_id", fullCustomer.getNewKeys_id());
            contentValues.put("id_Product", fullCustomer.getId_Product());
            contentValues.put("Amount", fullCustomer.getAmount());
            contentValues.put("Payment_Number", fullCustomer.getPayment_Number());
            contentValues.put("Pay_frequency", fullCustomer.getPay_frequency());
            contentValues.put("Interest_rate", fullCustomer.getInterest_rate());
            contentValues.put("id_Customer", fullCustomer.getId_Customer());
            contentValues.put("id_Loan", fullCustomer.getId_Loan());
            contentValues.put("KeyAuth", fullCustomer.getKeyAuth());
            contentValues.put("email", fullCustomer.getEmail());
            contentValues.put("Week_Day_Collect", fullCustomer.getWeekDay_Collect());
            contentValues.put("Fee_Value", fullCustomer.getPeriodValue_Collect());
            contentValues.put("Check_Call", fullCustomer.getCheck_Call());
            contentValues.put("Service", fullCustomer.getService());


            Log.i("DaoOpenHelper 1610", "Nueva venta");
            Log.i("Nueva Venta", "Total =" + fullCustomer.getAmount());
            Log.i("Nueva Venta", "Interes =" + fullCustomer.getInterest_rate());
            Log.i("Nueva Venta", "Numero pago =" + fullCustomer.getPayment_Number());
            // An _id below 1 means the customer has not been stored yet, so it is inserted.
            // Otherwise the existing New_Customers row and its route row are updated.
            if (fullCustomer.get_id() < 1) {
                // The order index is taken before the insert, so the new customer goes after every
                // route row except those parked at 9999.
                int orderIndex = nextOrderIndex();
                fullCustomer.setOrderIndex(orderIndex);
                contentValues.put("OrderIndex", orderIndex);
                db = getWritableDatabase();
                // The nullColumnHack is an empty string. A return of -1 from the insert is not
                // checked here and becomes the customer _id.
                id = db.insert("New_Customers", "", contentValues);
                fullCustomer.set_id(id);
                Log.i("DaoOpen", "id = " + id);
                Log.i("DaoOpen", "id customer = " + fullCustomer.getId_Customer());
                Client = FullClient2Route_Daily(fullCustomer);
                // The new route row gets OrderIndex 0, and its position is kept only in
                // OrderIndex_New.
                Client.set_OrderIndex(0);
                Client.set_OrderIndex_New(orderIndex);
                Client.setDataGPS(dataGPS);
                //Evitamos las transacciones duplicadas
                if (existRouteWithTransaction(Client.get_TransactionID())) {
                    Log.e("DaoOpenHelper", "La transaccion esta siendo usada");
                    return -2;
                }
                // Only a positive route id is written back. Otherwise the New_Customers row keeps
                // the id_DRoute it had before the insert.
                long idDRoute = NewRoute_Daily(db, Client);
                if (idDRoute > 0) {
                    fullCustomer.setId_DRoute(idDRoute);
                    //Se vuelve a actualizar el registro en la tabla de nuevos clientes pero con el id_DRoute
                    updateFullClient(fullCustomer, dataGPS);
                }
            } else {
                db = this.getWritableDatabase();
                db.update("New_Customers", contentValues, "_id=?", new String[]{String.valueOf(fullCustomer.get_id())});
                id = fullCustomer.get_id();
                long idDRoute = fullCustomer.getId_DRoute();
                // FullClient2Route_Daily makes a new TransactionID, so each update also replaces
                // the route row's TransactionID.
                Client = FullClient2Route_Daily(fullCustomer);
                Client.set_id0(idDRoute);
                Client.setDataGPS(dataGPS);
                // If no route row has this idDRoute, for example because it is 0, the row is found
                // by the customer and loan ids instead.
                if (updateClient(Client) == 0) {
                    updateCustomerByIds(Client);
                }
            }

        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            id = -1;
            Log.e("updateFullClient", "" + e);
        }
        // The close runs on success and after an exception. The early -2 return skips it.
        closeResources(null, db);
        return id;
    }

    /**
     * Verifica si ya existe una ruta con la misma transactioId
     *
     * @param transactionId transaccion a buscar
     * @return true si ya existe
     */
    public boolean existRouteWithTransaction(String transactionId) {
        boolean exist = false;
        String selectQuery = "SELECT  * FROM Route_Details WHERE TransactionID = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(transactionId)});
        if (cursor.moveToFirst()) {
            Log.i("DaoOpenHelper", "Venta duplicada= " + cursor.getString(cursor.getColumnIndex("_id")));
            exist = true;
        }
        return exist;
    }

    /**
     * Mapea fullCustomer a Client
     *
     * @param fullCustomer modelo que se mapeará
     * @return registro Client
     */
    public dtRoute_Daily FullClient2Route_Daily(dtClientFull fullCustomer) {
        // Builds a fresh route record for a sale that has no payments yet: paid amounts and
        // payment counters are 0, Checked is "Y", and Synchronized and CollectPmwithKey are "N".
        dtRoute_Daily Client = new dtRoute_Daily();
        Client.set_id_Customer(fullCustomer.getId_Customer());
        Client.set_id_Loan(fullCustomer.getId_Loan());
        // Dateof_Payment and LastDPayment are both set to the time of mapping.
        Client.set_Dateof_Payment(new Date(System.currentTimeMillis()));
        Client.set_Synchronized("N");

        Client.set_Checked("Y");
        Client.set_NewKeys_id(fullCustomer.getNewKeys_id());
        // Six uppercase hexadecimal characters from a random UUID. Because this range is so short,
        // existRouteWithTransaction is used to catch repeats.
        Client.set_TransactionID(UUID.randomUUID().toString().substring(0, 6).toUpperCase());
        Client.set_Comments("");
        Client.set_NumberPayments(fullCustomer.getPayment_Number());
        Client.set_TAmount_paid(0.0);

        Client.set_CollectPmwithKey("N");

        Client.set_NickName(fullCustomer.getNickName());
        Client.set_FinalValue(fullCustomer.getFinalValue());
        Client.set_Amount_paid(0.0);
        Client.set_TotNumPayments(0);
        Client.set_LastDPayment(new Date(System.currentTimeMillis()));
        Client.set_Payment_number(0);

        Client.setKeyAuth(fullCustomer.getKeyAuth());
        Client.set_OrderIndex_New(fullCustomer.getOrderIndex());
        Client.setPayFrequency(fullCustomer.getPay_frequency());

        Client.setWeekDay_Collect(fullCustomer.getWeekDay_Collect());
        Client.setPeriodValue_Collect(fullCustomer.getPeriodValue_Collect());

        return Client;
    }

    /**
     * @return Siguiente indice de la ruta diaria
     */
    public int nextOrderIndex() {
        SQLiteDatabase db = this.getReadableDatabase();
        int orderIndex = 0;
        Cursor cursor = null;
        try {
            // IFNULL covers the case where Max over no rows is NULL.
            cursor = db.rawQuery(
                    "SELECT IFNULL(Max(OrderIndex_New)+1, 1) Next FROM Route_Details WHERE (OrderIndex_New <> 9999) ",
                    new String[]{}
            );
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                orderIndex = cursor.getInt(cursor.getColumnIndex("Next"));
            }
        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("Error nextOrderIndex: ", "nextOrderIndex : " + e);
        }
        closeResources(cursor, db);
        return orderIndex;
    }

    /**
     * Verifica si se puede cerrar la ruta diaria o no
     *
     * @return true o false si el total de los registros sincronizados
     * es igual (true) o no (false) al total general.
     */
    public boolean CanCloseRouteDaily() {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean cierra = false;
        Cursor cursor = null;
        try {
            // In SQL, visible != 'N' is not true for a NULL visible, so routes with a NULL visible
            // are left out of both route counts.
            String selectQuery = "SELECT (SELECT Count(*) FROM Route_Details WHERE visible != 'N' ) Total "
                    + ",(SELECT Count(*) FROM Route_Details WHERE (Synchronized='Y') AND visible != 'N' ) TSynchronized "
                    + ",(SELECT Count(*) FROM Route_Expenses_Incomes) totExpInco "
                    + ",(SELECT Count(*) FROM Route_Expenses_Incomes WHERE (Synchronized='Y')) totSyncExpInc";

            cursor = db.rawQuery(selectQuery, new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getLong(cursor.getColumnIndex("Total")) <= 0 && cursor.getLong(cursor.getColumnIndex("totExpInco")) <= 0)
                    cierra = true;
                else {
                    // Route rows and expense or income rows are compared as one combined sum. For
                    // example, 10 routes with 10 synced and 3 expenses with 2 synced give 13
                    // against 12, so the route cannot close.
                    double total = cursor.getLong(cursor.getColumnIndex("TSynchronized")) + cursor.getLong(cursor.getColumnIndex("totSyncExpInc"));
                    Log.d("totalCountRoute:", "" + cursor.getLong(cursor.getColumnIndex("Total")));
                    Log.d("totalCountSync:", "" + cursor.getLong(cursor.getColumnIndex("TSynchronized")));
                    Log.d("totalCountTotExp:", "" + cursor.getLong(cursor.getColumnIndex("totExpInco")));
                    Log.d("totalCountSyncExp:", "" + cursor.getLong(cursor.getColumnIndex("totSyncExpInc")));
                    if (cursor.getLong(cursor.getColumnIndex("Total")) + cursor.getLong(cursor.getColumnIndex("totExpInco")) == total)
                        cierra = true;
                }
            }

        } catch (Exception e) {
            ServerLog.logErrorDevice(e, "DaoOpenHelper");
            Log.d("Error: ", "GetRoute_Daily : " + e);
        }
        closeResources(cursor, db);
        return cierra;
    }

}
