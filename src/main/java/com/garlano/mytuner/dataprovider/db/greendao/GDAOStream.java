package com.garlano.mytuner.dataprovider.db.greendao;

import android.util.Base64;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.DaoException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GDAOStream implements Serializable
{

    private static final String KEY = "EjM93GIyMehKgi8ZZW8NZiee6WfOoadlH6vmBfXMNUehIazzpXaJBJxEAOAdF4d5mJd6Dn8tmoSSNFUATnMl206Ro3zxrqKq9uHaKp1ZQuiG42GKcMVwIvvODRbGIxsfAIgUkfVv2rjZYkDCpJAHzShCBibvzXSIgvptQsW3cqsyH8vhUjlSfxhtOMSSl2F4f4zpLg7zxMEcuxWIbJKS4WkeYt7yP2xEopf55zUfpdH6tAzPwmXA0HD7D2KAc0QLPoo7kr2OJ7GILek9yH73EBXIL1FVEZ42czXqp7cESITtPuCyLVAUR4dJ6snfGUHdvpBb4RYqVEmgyicMHnW03kJfXCCzHgxHWJQk1nYVlJTpJQzYKdD1f1hPHYV1Ux3bKAn1FbbNqmy8pEIMdxpcXFEcKNKMOgoaTO4zN1unxCPXAQ2p4pSR5j7GSc2Q1RDRQVAageQYOfEFXgCObaazXYNu3LDC4a4nPVxyKABGaXqAq1ndKqDwbKnZBCvasE71WYI0sPIkpVAcUpfsM6VKY6miJc3Ua8EuJMYSSBUqce4O3yGOpKtUqvWEtHOtFJNlxjNM7fulrjkFxhc5fCaAfSwJ8jyrDQi3p0yqvQpuHXrd3LvEEwdKpTK0pu8oEO8MkJ5FRLq1TZXVg0WPBuwmAtdBspXLWE3cERyf2bA6Om1VvIvOeVXvPFzbqLeb67VjL4P1VvK2SOWAqZfkHmCK0Q6s7vn0yfI2E1mKC92ysDjQGz8wja4R65LkjLQHOgTjL65P1cTCKI9G0Lctz9lof3t5QlRGWqKnGxRNWR3VhfsEf1jWsBmLaEGvYg9WJqeTIGndZ4DPiG2bfG97xOGj3a8RCN5qXa6b2WDm7DzI752lOQykcSdrtkJTAgO6TWwsJDsSUIWbu7ptdeDrG7yaMbKJvt5xlkjWEYpHJ89p7WgO4zcRmyJxp3L3HHiVNXJtehN26gDFrymp2KMJRwydPnJoNrxqrSk5J7cBbuAYXYnO5OJss0oUsnW7AHWIF4iq";

    private Long id;

    private String url;

    private Long rank;

    private Long quality;

    private Long radio;

    /**
     * Expected to be a JSON array of objects with "key" and "value" strings, read by
     * getOrderedParamsJson.
     */
    private String params_json;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient GDAOStreamDao myDao;

    private GDAORadio radioObject;
    /**
     * Radio id that radioObject was loaded for; transient, so a deserialized instance loads again
     * on first access.
     */
    private transient Long radioObject__resolvedKey;

    public GDAOStream()
    {
    }

    public GDAOStream(Long id, String url, Long rank, Long quality, Long radio, String params_json)
    {
        this.id = id;
        this.url = url;
        this.rank = rank;
        this.quality = quality;
        this.radio = radio;
        this.params_json = params_json;
    }

    public GDAOStream(Long id)
    {
        this.id = id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession)
    {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, refresh and update throw.
        myDao = daoSession != null ? daoSession.getGDAOStreamDao() : null;
    }

    public String deObfuscate()
    {
        // The stored url is Base64 text; flag 0 is Base64.DEFAULT.
        byte[] coded = Base64.decode(getUrl(), 0);

        // id and radio are unboxed here, so both must be non-null; e.g. radio=7, id=2 gives
        // pos=(21+10)%1024=31, xorKey=22%256=22, dif=5.
        int pos = (int) (Math.abs(3 * radio + 5 * id) % 1024);
        int xorKey = (int) (Math.abs(11 * id) % 256);
        // dif is the step between key positions; when radio equals id it is 0 and every byte uses
        // the same key character.
        int dif = (int) (Math.abs(radio - id) % 1024);

        String url = "";

        for (byte c : coded)
        {
            // get key character from the shared key string
            char key = KEY.charAt(pos);

            // read the byte as an unsigned value
            byte intValue = c;
            // Masking gives 0..255, so bytes of 0x80 and up are not sign-extended before the XOR.
            int intValueNoSign = intValue & 0xff;

            char ch = (char) (intValueNoSign ^ key ^ xorKey);
            url += ch;

            // In the example positions run 31, 36, 41, ...; a position of 1022 plus 5 gives 1027,
            // which wraps to 3.
            pos = pos + dif; // positions differ in dif
            if (pos >= 1024)
            {
                pos = pos % 1024;
            }
        }

        // The XOR output is itself Base64; decoding it and building a String with the default
        // charset gives the result.
        byte[] mybyte = Base64.decode(url, 0);
        return new String(mybyte);
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     */
    public void delete()
    {
        __throwIfDetached();
        myDao.delete(this);
    }

    public Long getId()
    {
        return id;
    }

    public List<Map.Entry<String, String>> getOrderedParamsJson()
    {
        String json = getParams_json();
        List<Map.Entry<String, String>> streamParams;
        // A null or empty string yields an empty list.
        if (json != null && !json.isEmpty())
        {
            try
            {
                JSONArray array = new JSONArray(json);
                List<Map.Entry<String, String>> finalList = new ArrayList<>(array.length());

                for (int i = 0; i < array.length(); i++)
                {
                    // Elements that are not objects are skipped.
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null)
                    {
                        // A missing "key" or "value" falls back to null, so that entry is dropped.
                        String key = obj.optString("key", null);
                        String value = obj.optString("value", null);
                        if (key != null && value != null)
                        {
                            // Array order is kept, and repeated keys stay as separate entries.
                            finalList.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
                        }
                    }
                }

                streamParams = Collections.unmodifiableList(finalList);
            }
            catch (JSONException e)
            {
                // Malformed JSON is logged and yields an empty list instead of an exception.
                e.printStackTrace();
                streamParams = Collections.emptyList();
            }
        }
        else
        {
            streamParams = Collections.emptyList();
        }
        return streamParams;
    }

    public String getParams_json()
    {
        return params_json;
    }

    public Long getQuality()
    {
        return quality;
    }

    public Long getRadio()
    {
        return radio;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public GDAORadio getRadioObject()
    {
        Long __key = this.radio;
        // Loads again when nothing was resolved yet or when radio changed since, e.g. after
        // setRadio(9) following a load for radio 7.
        if (radioObject__resolvedKey == null || !radioObject__resolvedKey.equals(__key))
        {
            // Loading needs an attached session.
            __throwIfDetached();
            GDAORadioDao targetDao = daoSession.getGDAORadioDao();
            GDAORadio radioObjectNew = targetDao.load(__key);
            // The object and the key it was loaded for are updated together under the same
            // instance lock that setRadioObject uses.
            synchronized (this)
            {
                radioObject = radioObjectNew;
                radioObject__resolvedKey = __key;
            }
        }
        return radioObject;
    }

    public Long getRank()
    {
        return rank;
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh()
    {
        __throwIfDetached();
        myDao.refresh(this);
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public void setParams_json(String params_json)
    {
        this.params_json = params_json;
    }

    public void setQuality(Long quality)
    {
        this.quality = quality;
    }

    public void setRadio(Long radio)
    {
        this.radio = radio;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public void setRadioObject(GDAORadio radioObject)
    {
        synchronized (this)
        {
            this.radioObject = radioObject;
            // Setting the object also sets radio and the resolved key, so getRadioObject returns
            // it without a database load; null clears all three.
            Long radioId = radioObject == null ? null : radioObject.getId();
            this.radio = radioId;
            radioObject__resolvedKey = radioId;
        }
    }

    public void setRank(Long rank)
    {
        this.rank = rank;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update()
    {
        __throwIfDetached();
        myDao.update(this);
    }

    private void __throwIfDetached()
    {
        // myDao is set only through __setDaoSession.
        if (myDao == null)
        {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
