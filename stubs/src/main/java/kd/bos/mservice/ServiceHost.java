// Stand-in for the platform's service call: ServiceHost <service class> <method> <JSON array of args>.
package kd.bos.mservice;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;

public class ServiceHost {

    public static void main(String[] args) throws Exception {
        Class<?> type = Class.forName(args[0]);
        Method method = Arrays.stream(type.getMethods()).filter(m -> m.getName().equals(args[1])).findFirst().orElseThrow();
        JSONArray json = JSON.parseArray(args[2], JSONReader.Feature.UseLongForInts);
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = json.getObject(i, types[i]);
        }
        Object result = method.invoke(type.getDeclaredConstructor().newInstance(), values);
        System.out.println(JSON.toJSONString(result, JSONWriter.Feature.WriteNonStringKeyAsString));
    }
}
