// Stand-in for the Sina "hq" quote service that Config.SINASTOCKURL points at, not the real service:
// the stocks of stocks.txt and their quotes in the "var hq_str_<code>=\"...\";" text form.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class Stocks {

    static final class Stock {
        final String code, market, name, exchange, type;
        final int state;
        final BigDecimal prevClose, price;

        Stock(String[] f) {
            code = f[0];
            market = f[1];
            name = f[2];
            exchange = f[3];
            type = f[4];
            state = Integer.parseInt(f[5]);
            prevClose = new BigDecimal(f[6]);
            price = new BigDecimal(f[7]);
        }

        boolean isIndex() {
            return "INDEX".equals(type);
        }

        long priceCents() {
            return price.movePointRight(2).longValueExact();
        }

        String change() {
            return price.subtract(prevClose).setScale(2, RoundingMode.HALF_UP).toPlainString();
        }

        String percent() {
            return price.subtract(prevClose).multiply(BigDecimal.valueOf(100))
                    .divide(prevClose, 2, RoundingMode.HALF_UP).toPlainString();
        }
    }

    final List<Stock> all = new ArrayList<>();

    Stocks() {
        for (String[] f : StandInServer.records("/stocks.txt")) {
            all.add(new Stock(f));
        }
    }

    /** The stock under a market and code such as "sh600000", or null. */
    Stock byKey(String key) {
        for (Stock s : all) {
            if (key.equals(s.market + s.code)) {
                return s;
            }
        }
        return null;
    }

    /** The stock the app means by a bare code (6... is Shanghai, the rest Shenzhen), or null. */
    Stock byCode(String code) {
        return byKey((code.startsWith("6") ? "sh" : "sz") + code);
    }

    /**
     * One quote line for "s_sh600000" (short form: name, price, change, percent, volume in lots of
     * 100, amount in 10000 yuan) or "sh000001" (full form: name, open, previous close, price, high,
     * low, bid, ask, volume, amount, date, time), where s is the item's stock, or null for an unknown
     * code, which gets an empty string. Volume and amount are those traded through the stand-in
     * today.
     */
    String quote(String item, Stock s, long shares, long amountCents, LocalDateTime now) {
        boolean shortForm = item.startsWith("s_");
        String body = "";
        if (s != null && shortForm) {
            body = String.join(",", s.name, s.price.toPlainString(), s.change(), s.percent(),
                    String.valueOf(shares / 100), String.valueOf(amountCents / 1000000));
        } else if (s != null) {
            String p = s.price.toPlainString();
            String prev = s.prevClose.toPlainString();
            body = String.join(",", s.name, prev, prev, p, s.price.max(s.prevClose).toPlainString(),
                    s.price.min(s.prevClose).toPlainString(), p, p, String.valueOf(shares),
                    String.valueOf(amountCents / 100), now.format(DateTimeFormatter.ISO_LOCAL_DATE),
                    now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        }
        return "var hq_str_" + item + "=\"" + body + "\";\n";
    }
}
