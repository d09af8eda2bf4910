/*
 * Holds the service's RSA key pair. The public key is read straight from configuration. The
 * private key is stored encrypted and is decrypted once at startup with an AES key read from the
 * system config table under FINANCE_PROPERTY_KEY. Any failure to get or apply that key is thrown
 * from the post-construct hook, so the application context does not start without the private key
 * in memory.
 */
package com.crm.ucard.configuration;

import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.AESUtil;
import com.crm.ucard.service.SysConfigService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class CryptoKeyHolder {
    // 配置文件中存的是密文
    @Value("${card.rsa.private-key-encrypted}")
    private String encryptedPrivateKey;

    // 运行时持有的明文私钥（绝对不可对外输出）
    private String privateKey;

    @Value("${card.rsa.public-key}")
    private String publicKey;

    @Autowired
    private SysConfigService sysConfigService;

    /**
     * Runs once after injection, so sysConfigService is already available when the key lookup
     * happens.
     */
    @PostConstruct
    public void init() {
        try {
            // 从 DB 动态读取 AES Key 用于解密
            String aesKey = getPropertyKey();
            // getPropertyKey already throws when the row is missing, so this check catches a row
            // that exists but holds a null value.
            if (aesKey == null) {
                throw new IllegalStateException("AES Key 未配置，系统拒绝启动");
            }
            //解密出明文私钥并存在内存中
            this.privateKey = AESUtil.decrypt(this.encryptedPrivateKey, aesKey);
        } catch (Exception e) {
            // The IllegalStateException, the ServiceException from the lookup and any decryption
            // error all end up wrapped here as one RuntimeException with the original cause.
            throw new RuntimeException("密钥初始化失败，系统启动中断", e);
        }
    }

    public String getPrivateKey() {
        return this.privateKey;
    }

    public String getPublicKey() {
        return this.publicKey;
    }

    private String getPropertyKey() throws ServiceException {
        SysConfigTable table = sysConfigService.getByCode("FINANCE_PROPERTY_KEY");
        if(table == null){
            throw ServiceException.exception("system_error");
        }
        return table.getValue();
    }
}
